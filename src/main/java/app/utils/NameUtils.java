package app.utils;

import java.util.Collection;

/**
 * Names of user items (bookmarks, fields, resources): free variants of a taken name, and names
 * cleaned of characters that can't stand in them.
 */
public final class NameUtils {

	private NameUtils() {
	}

	/**
	 * The name if it is free, else the first free of "name (1)", "name (2)"...
	 */
	public static String makeUnique(String name, Collection<String> taken) {
		if (!taken.contains(name)) {
			return name;
		}
		int i = 1;
		while (taken.contains(name + " (" + i + ")")) {
			i++;
		}
		return name + " (" + i + ")";
	}

	public static String uniqueName(String name, Collection<String> taken) {
		return makeUnique(name, taken);
	}

	/**
	 * The name without control characters and path separators, trimmed.
	 */
	public static String sanitize(String name) {
		return name == null ? null : name.replaceAll("[\\p{Cntrl}/\\\\]", "").trim();
	}
}
