package t3.utils.exec;

import com.google.common.base.Strings;

import java.util.Objects;

/**
 * Enumerates the different ways of how mongo shells can be identified.
 */
public enum ShellSource {
	/**
	 * The bundled MongoDB shell binary, shipped as a resource.
	 */
	BUNDLED("bundled"),

	/**
	 * The MongoDB shell that is found on the PATH.
	 */
	ON_PATH("on_path"),

	/**
	 * A MongoDB shell identified by the file path
	 * specified by the user.
	 */
	USER_SPECIFIED("user_specified");

	/**
	 * These keys are written into saved specs by toSpecString. Changing one makes older specs map
	 * to null.
	 */
	private final String propertiesKey;

	ShellSource(String propertiesKey) {
		this.propertiesKey = Objects.requireNonNull(propertiesKey);
	}

	/**
	 * Returns the key used as part of the properties file key
	 * for identifying this shell source type.
	 */
	public String getPropertiesKey() {
		return propertiesKey;
	}

	/**
	 * Maps a properties key to its source.
	 */
	public static ShellSource fromPropertiesKey(String key) {
		// Null, empty and unknown keys return null, which ShellResolver.parseShell treats as
		// BUNDLED.
		if (!Strings.isNullOrEmpty(key)) {
			for (ShellSource s : ShellSource.values()) {
				if (s.propertiesKey.equals(key)) {
					return s;
				}
			}
		}
		return null;
	}
}
