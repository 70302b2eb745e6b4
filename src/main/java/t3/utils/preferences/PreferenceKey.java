package t3.utils.preferences;

/**
 * Preferences that choose a variant of a part of the program, each with the key it is stored
 * under and its default: the empty variant, the program's usual behaviour.
 */
public enum PreferenceKey {
	/** The layout of the global toolbar. */
	GlobalToolbar("globalToolbarVariant"),
	/** Whether feature tours show; variant "A" shows none. */
	FeatureTour("featureTourVariant");

	private final String key;

	PreferenceKey(String key) {
		this.key = key;
	}

	/** The key the preference is stored under. */
	public String getKey() {
		return key;
	}

	/** The usual variant, used while none is stored. */
	public String getDefaultValue() {
		return "";
	}
}
