package app.utils.connman;

import java.util.Map;

/**
 * Reads values of a parsed JSON document where a missing value is simply empty.
 */
final class JsonValues {

    private JsonValues() {
    }

    /**
     * The value as text; "" when it is missing or null. Numbers come back as their text.
     */
    static String getString(Map<String, ?> document, String key) {
        Object value = document.get(key);
        return value == null ? "" : value.toString();
    }

    /**
     * The value as a boolean; false when it is missing, null or not true.
     */
    static Boolean getBoolean(Map<String, ?> document, String key) {
        Object value = document.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(value.toString());
    }
}
