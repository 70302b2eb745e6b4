package app.utils.docsview;

/**
 * The view of a results panel that is active: tree, table or JSON.
 */
public enum ViewMode {
	TREE,
	TABLE,
	JSON
}
