package t3.utils.data.io;

import app.utils.TextUtils;

/**
 * Cleans a path typed or pasted by the user.
 */
public final class PathSanitizer {

	private PathSanitizer() {
	}

	/**
	 * The path without control characters and surrounding white space; "" for null.
	 */
	public static String sanitize(String path) {
		return path == null ? "" : TextUtils.sanitize(path).trim();
	}
}
