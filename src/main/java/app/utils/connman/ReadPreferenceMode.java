package app.utils.connman;

/**
 * Read preference of a connection. DEFAULT leaves the choice to the server (primary); the others
 * map to the driver's read preferences of the same name.
 */
public enum ReadPreferenceMode {
    DEFAULT("Default (primary)", "primary"),
    PRIMARY("Primary", "primary"),
    PRIMARY_PREFERRED("Primary Preferred", "primaryPreferred"),
    SECONDARY("Secondary", "secondary"),
    SECONDARY_PREFERRED("Secondary Preferred", "secondaryPreferred"),
    NEAREST("Nearest", "nearest");

    private final String label;
    private final String uriString;

    ReadPreferenceMode(String label, String uriString) {
        this.label = label;
        this.uriString = uriString;
    }

    /**
     * The value of the readPreference option of a connection string.
     */
    public String toUriString() {
        return uriString;
    }

    /**
     * Reads a read preference name in any letter case, with or without separators
     * ("secondaryPreferred", "SecondaryPreferred", "SECONDARY_PREFERRED"). Anything else gives DEFAULT.
     */
    public static ReadPreferenceMode fromString(String name) {
        if (name == null) {
            return DEFAULT;
        }
        String plain = name.replace("_", "").replace(" ", "");
        for (ReadPreferenceMode mode : values()) {
            if (mode != DEFAULT && mode.uriString.equalsIgnoreCase(plain)) {
                return mode;
            }
        }
        return DEFAULT;
    }

    @Override
    public String toString() {
        return label;
    }
}
