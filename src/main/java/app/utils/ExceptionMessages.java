package app.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * Turns exceptions into messages for users: the messages of the exception and its causes, without
 * repeats.
 */
public class ExceptionMessages {

	private ExceptionMessages() {
	}

	/**
	 * The message of the throwable and of its causes, one per line, leaving out repeated and empty
	 * ones. A throwable without any message is described by its class name.
	 */
	public static String getMessage(Throwable throwable) {
		StringBuilder sb = new StringBuilder();
		String last = null;
		for (Throwable t = throwable; t != null; t = t.getCause() == t ? null : t.getCause()) {
			String msg = t.getMessage();
			if (StringUtils.isBlank(msg) || (last != null && last.contains(msg))) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(msg);
			last = msg;
		}
		if (sb.length() == 0 && throwable != null) {
			sb.append(throwable.getClass().getSimpleName());
		}
		return sb.toString();
	}

	public static String describe(Throwable throwable) {
		return getMessage(throwable);
	}

	/**
	 * The message (if any) followed by the description of the throwable.
	 */
	public static String describe(String message, Throwable throwable) {
		String detail = getMessage(throwable);
		if (StringUtils.isBlank(message)) {
			return detail;
		}
		return detail.isEmpty() ? message : message + "\n\n" + detail;
	}

	public static String format(String message, Throwable throwable) {
		return describe(message, throwable);
	}

	public static String messageFor(String message, Throwable throwable) {
		return describe(message, throwable);
	}
}
