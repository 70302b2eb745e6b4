package app.utils.docsview;

/**
 * How a results view shows values: as typed values, or as plain text.
 */
public enum ValueMode {
	VALUE,
	VALUE_AS_TEXT
}
