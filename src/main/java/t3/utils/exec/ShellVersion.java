/*
 * Lists the selectable shell versions. Each constant has three strings: a label shown to users and
 * also used as a folder name, a version string for display, and a property string written into
 * persisted shell specs. The two-argument constructor reuses the version string as the property
 * string. Lookups go by constant name, by property-string prefix or by exact label, falling back
 * to DEFAULT or AUTO.
 */
package t3.utils.exec;

import com.google.common.base.Strings;

import org.pmw.tinylog.Logger;

public enum ShellVersion {
	AUTO("Autodetect version", "Auto-detect", "AUTO"),
	VSH("sh-2.4.2", "2.4.2"),
	V50("5.0.x", "version 5.0"),
	V44("4.4.x", "version 4.4"),
	V42("4.2.x", "version 4.2"),
	V40("4.0.x", "version 4.0"),
	V36("3.6.x", "version 3.6");

	/**
	 * getFromValueOrDefault falls back to this for unknown names.
	 */
	public static final ShellVersion DEFAULT = VSH;

	private final String userString;
	private final String versionString;
	private final String propertyString;

	ShellVersion(String userString, String versionString) {
		this(userString, versionString, versionString);
	}

	ShellVersion(String userString, String versionString, String propertyString) {
		this.userString = userString;
		this.versionString = versionString;
		this.propertyString = propertyString;
	}

	/**
	 * Only VSH has a label starting with "sh", so every other constant, AUTO included, counts as
	 * legacy.
	 */
	public boolean isLegacyShell() {
		return !userString.startsWith("sh");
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

	/**
	 * Matches the constant name, e.g. "V44", not a label; an unknown name such as "V99" is logged
	 * and yields DEFAULT.
	 */
	public static ShellVersion getFromValueOrDefault(String value) {
		try {
			return ShellVersion.valueOf(value);
		} catch (IllegalArgumentException e) {
			Logger.info("Unknown shell version '" + value + "'. Using default bundled shell version");
			return DEFAULT;
		}
	}

	/**
	 * Converts a version string starting with a property string like "version 5.0"
	 * to the strongly typed enum. Returns {@link #AUTO} when no version matches.
	 */
	public static ShellVersion fromPropertyString(String value) {
		if (Strings.isNullOrEmpty(value)) {
			return AUTO;
		}
		// The first prefix match in declaration order wins: "version 4.2.8" skips V50 and V44 and
		// returns V42, and "2.4.2" returns VSH.
		for (ShellVersion version : ShellVersion.values()) {
			if (version == AUTO) {
				continue;
			}
			if (value.startsWith(version.getPropertyString())) {
				return version;
			}
		}
		return AUTO;
	}

	/**
	 * Converts a user-friendly version string like "5.0.x" to the
	 * corresponding strongly typed enum.
	 */
	public static ShellVersion fromUserString(String value) {
		if (Strings.isNullOrEmpty(value)) {
			return AUTO;
		}
		// The match is exact and case-sensitive, so "5.0" without ".x" returns AUTO.
		for (ShellVersion version : ShellVersion.values()) {
			if (version.getUserString().equals(value)) {
				return version;
			}
		}
		return AUTO;
	}
}
