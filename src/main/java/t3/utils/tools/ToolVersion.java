/*
 * Enumerates the versions a bundled tool can be unpacked for, plus AUTO. Each carries three
 * strings: the user string that names the bundled and unpacked folder, a version string for
 * labels, and a property string for serialized specs. Except for AUTO, the property string equals
 * the version string.
 */
package t3.utils.tools;

import com.google.common.base.Strings;

import org.pmw.tinylog.Logger;

public enum ToolVersion {
    AUTO("Autodetect version", "Auto-detect", "AUTO"),
    V1009("100.9.x", "version 100.9"),
    V1005("100.5.x", "version 100.5"),
    V1003("100.3.x", "version 100.3"),
    V42("4.2.x", "version 4.2"),
    V40("4.0.x", "version 4.0"),
    V36("3.6.x", "version 3.6");

    /**
     * Bundled tools parsed from a spec are forced to this version.
     */
    public static final ToolVersion DEFAULT = V1009;

    private final String userString;
    private final String versionString;
    private final String propertyString;

    ToolVersion(String userString, String versionString) {
        this(userString, versionString, versionString);
    }

    ToolVersion(String userString, String versionString, String propertyString) {
        this.userString = userString;
        this.versionString = versionString;
        this.propertyString = propertyString;
    }

    public String getUserString() {
        return userString;
    }

    public String getVersionString() {
        return versionString;
    }

    public String getPropertyString() {
        return propertyString;
    }

    public static ToolVersion getFromValueOrDefault(String value) {
        try {
            // Matches the constant name, such as "V42", not any of the three strings; unknown
            // names fall back to DEFAULT.
            return valueOf(value);
        } catch (IllegalArgumentException e) {
            Logger.info("Unknown tool version '" + value + "'. Using default bundled shell version");
            return DEFAULT;
        }
    }

    public static ToolVersion fromPropertyString(String propertyString) {
        if (Strings.isNullOrEmpty(propertyString)) return AUTO;
        for (ToolVersion version : ToolVersion.values()) {
            // A prefix match in declaration order that skips AUTO, so "version 4.2.1" gives V42
            // and anything unmatched gives AUTO.
            if (version != AUTO && propertyString.startsWith(version.getPropertyString())) {
                return version;
            }
        }
        return AUTO;
    }

    public static ToolVersion fromUserString(String userString) {
        if (Strings.isNullOrEmpty(userString)) return AUTO;
        for (ToolVersion version : ToolVersion.values()) {
            // An exact match, so "4.0.x" gives V40; AUTO is also reachable through its own user
            // string.
            if (version.getUserString().equals(userString)) return version;
        }
        return AUTO;
    }
}
