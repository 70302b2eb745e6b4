/*
 * A checked exception for tool lookup failures that records which tool source failed and a detail,
 * such as the path that was tried.
 */
package t3.utils.tools;

import com.google.common.base.Strings;

public class ToolException extends Exception {

	private final ToolSource source;
	private final String detail;

	public ToolException(ToolSource source, String message) {
		this(source, null, message);
	}

	public ToolException(ToolSource source, String detail, String message) {
		super(message);

		this.source = source;
		// A null detail becomes an empty string and whitespace is trimmed, so getDetail never
		// returns null.
		this.detail = Strings.nullToEmpty(detail).trim();
	}

	public ToolException(ToolSource source, String detail, String message, Throwable cause) {
		super(message, cause);

		this.source = source;
		this.detail = Strings.nullToEmpty(detail).trim();
	}

	public ToolSource getSource() { return source; }
	public String getDetail() { return detail; }
}
