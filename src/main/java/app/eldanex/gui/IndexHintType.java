package app.eldanex.gui;

/**
 * The kind of index hint a query gets: a collection scan, an index by name, or an index by its
 * specification document.
 */
enum IndexHintType
{
	COLLECTION_SCAN,
	INDEX_NAME,
	INDEX_SPEC_DOC
}
