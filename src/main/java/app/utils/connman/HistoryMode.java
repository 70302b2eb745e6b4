/*
 * History settings, parsed by name with case ignored; toString returns the name, so
 * fromString(mode.toString()) gives back mode.
 */
package app.utils.connman;

public enum HistoryMode {
    GLOBAL_DEFAULT, ALWAYS_ENABLED, NEVER_ENABLED;

    public static HistoryMode fromString(String value) {
        for (HistoryMode mode : values()) {
            if (mode.name().equalsIgnoreCase(value)) {
                return mode;
            }
        }

        // Reached for any unknown text, null included, because equalsIgnoreCase(null) is false for
        // every name.
        throw new RuntimeException("Not recognized History setting: " + value);
    }

    @Override
    public String toString() {
        return name();
    }
}
