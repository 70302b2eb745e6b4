package app.utils.docsview;

/**
 * The documents an edit of a field applies to.
 */
public enum ResultScope {
	/** Only the document the field belongs to. */
	CURRENT_DOCUMENT,
	/** The documents of the result set that lack the field. */
	RESULT_SET_WITH_FIELD_NOT_PRESENT,
	/** All documents of the collection that lack the field. */
	ALL_DOCUMENTS_WITH_FIELD_NOT_PRESENT
}
