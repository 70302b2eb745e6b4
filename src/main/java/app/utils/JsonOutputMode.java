package app.utils;

/**
 * How a node is written as JSON text.
 */
public enum JsonOutputMode {
	/** Only the value of the node, without its field name: a document as {...}, an array as [...]. */
	FIELD_VALUE_ONLY
}
