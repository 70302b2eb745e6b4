package t3.utils.export.ui;

/**
 * What happens to a pasted query whose collection differs from the unit's collection: keep the
 * unit's collection, switch to the query's collection, or drop the paste.
 */
enum PasteCollectionChoice {
	KEEP,
	SWITCH,
	CANCEL
}
