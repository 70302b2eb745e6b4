package t3.utils.exec;

import com.google.common.base.Strings;

/**
 * Carries the locator source and path so callers can say which shell failed.
 */
public class ShellLocateException extends Exception {
	private final ShellSource source;
	private final String path;

	public ShellLocateException(ShellSource source, String message) {
		// Used when there is no path to report.
		this(source, null, message);
	}

	public ShellLocateException(ShellSource source, String path, String message) {
		super(message);
		this.source = source;
		// The path is trimmed and never null. When no path is given, getPath returns an empty
		// string.
		this.path = Strings.nullToEmpty(path).trim();
	}

	public ShellLocateException(ShellSource source, String path, String message, Throwable cause) {
		super(message, cause);
		this.source = source;
		this.path = Strings.nullToEmpty(path).trim();
	}

	/**
	 * @return the locator source this exception is related to
	 */
	public ShellSource getSource() {
		return source;
	}

	/**
	 * @return the path that triggered this exception or an empty string if no path was given to the exception
	 */
	public String getPath() {
		return path;
	}
}
