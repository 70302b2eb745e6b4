package app.utils.docsview;

/**
 * Whether a collection's table view shows the fields of embedded documents as columns of their
 * own.
 */
enum EmbeddedFieldsOption {
	COLLECTION_SHOW_EMBEDDED_FIELDS,
	COLLECTION_HIDE_EMBEDDED_FIELDS
}
