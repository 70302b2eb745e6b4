/*
 * Lists where a tool's executable comes from, each source with the lowercase key used in
 * serialized specs and in the deprecated tool keys.
 */
package t3.utils.tools;

import com.google.common.base.Strings;

import java.util.Objects;

public enum ToolSource {

    BUNDLED("bundled"),
    ON_PATH("on_path"),
    USER_SPECIFIED("user_specified");

    private final String propertiesKey;

    ToolSource(String propertiesKey) {
        this.propertiesKey = Objects.requireNonNull(propertiesKey);
    }

    public String getPropertiesKey() {
        return propertiesKey;
    }

    public static ToolSource fromPropertiesKey(String key) {
        // Exact, case-sensitive match on the key; null, empty or unknown keys give null, which
        // callers must handle.
        if (!Strings.isNullOrEmpty(key)) {
            for (ToolSource t : values()) {
                if (t.propertiesKey.equals(key)) return t;
            }
        }
        return null;
    }
}
