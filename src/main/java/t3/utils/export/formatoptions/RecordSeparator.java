/*
 * Pairs the characters written between records with the label offered for them; getSeparator and
 * getDescription give each back unchanged.
 */
package t3.utils.export.formatoptions;

/**
 * Line endings a CSV export can write between records.
 */
public enum RecordSeparator {
	/**
	 * WINDOWS_LF writes a carriage return followed by a line feed.
	 */
	WINDOWS_LF("\r\n", "Windows (CRLF)"),
	UNIX_LF("\n", "Unix (LF)");

	private final String separator;
	private final String description;

	RecordSeparator(String separator, String description) {
		this.separator = separator;
		this.description = description;
	}

	public String getSeparator() {
		return separator;
	}

	public String getDescription() {
		return description;
	}
}
