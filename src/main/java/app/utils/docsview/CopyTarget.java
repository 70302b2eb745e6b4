package app.utils.docsview;

/**
 * What a copy of the selected field puts on the clipboard.
 */
public enum CopyTarget {
	/** The dotted path of the field. */
	FIELD_PATH,
	/** The field as name and value. */
	FIELD,
	/** The value as plain text. */
	VALUE_AS_TEXT,
	/** The value as JSON. */
	VALUE
}
