package app.comparison;

/**
 * Which fields a comparison compares: all of them, only the listed ones, or all but the listed
 * ones.
 */
public enum CompareMode {
    ALL_FIELDS,
    SPECIFIC_FIELDS,
    IGNORE_FIELDS;

    /**
     * The mode saved under the name; a missing or unknown name gives ALL_FIELDS.
     */
    public static CompareMode fromString(String name) {
        for (CompareMode mode : values()) {
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        return ALL_FIELDS;
    }
}
