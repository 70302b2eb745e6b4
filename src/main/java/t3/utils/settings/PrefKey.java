package t3.utils.settings;

/**
 * Keys of preferences read as plain values with AppPreferences.getValue.
 */
public enum PrefKey {
    /** Style of the global toolbar and the managers it shows. */
    GlobalToolbar
}
