package t3.utils.preferences;

import java.util.Set;

/**
 * Told by AppPreferences.save() which preference keys have changed.
 */
@FunctionalInterface
public interface PreferenceListener {

	/**
	 * @param keys the names of the changed preferences, e.g. "showDbInCollectionTabs"
	 */
	void preferencesChanged(Set<String> keys);
}
