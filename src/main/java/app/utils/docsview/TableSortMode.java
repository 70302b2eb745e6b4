package app.utils.docsview;

import t3.utils.preferences.AppPreferences;

/**
 * The order of the fields (columns, keys) in the result views: as in the documents, by name, or as
 * the user arranged them.
 */
public enum TableSortMode {
	Natural, Alphabetical, Custom;

	/**
	 * The order chosen in the preferences for all views.
	 */
	public static TableSortMode getGlobal() {
		return AppPreferences.getInstance().isSortKeysAlphabetically() ? Alphabetical : Natural;
	}
}
