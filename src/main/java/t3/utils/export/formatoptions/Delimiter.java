package t3.utils.export.formatoptions;

/**
 * The CSV delimiters offered by name in the delimiter combos; any other character is entered as
 * "Other".
 */
public enum Delimiter {
	COMMA(',', "Comma (,)"),
	SEMICOLON(';', "Semicolon (;)"),
	TAB('\t', "Tab (\\t)"),
	SPACE(' ', "Space ( )"),
	DOT('.', "Dot (.)"),
	AMPERSAND('&', "Ampersand (&)"),
	DASH('-', "Dash (-)"),
	SLASH('/', "Slash (/)");

	private final char delimiter;
	private final String description;

	Delimiter(char delimiter, String description) {
		this.delimiter = delimiter;
		this.description = description;
	}

	public char getDelimiter() {
		return delimiter;
	}

	/**
	 * The combo text, which the listeners match to find the delimiter again.
	 */
	public String getDescription() {
		return description;
	}
}
