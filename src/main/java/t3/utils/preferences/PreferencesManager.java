package t3.utils.preferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the named stores of the user's settings (see {@link PropertyStore}); each name gets
 * one store for the whole run.
 */
public class PreferencesManager {

	private static final PreferencesManager INSTANCE = new PreferencesManager();

	private final Map<String, PropertyStore> stores = new ConcurrentHashMap<>();

	public static PreferencesManager getInstance() {
		return INSTANCE;
	}

	public PropertyStore getStore(String name) {
		return stores.computeIfAbsent(name, PropertyStore::forName);
	}

	public PropertyStore child(String name) {
		return getStore(name);
	}
}
