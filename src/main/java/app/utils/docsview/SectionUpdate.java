package app.utils.docsview;

/**
 * How a node of the shown results changed, so a view knows whether to redraw the node's values
 * or to rebuild its children.
 */
public enum SectionUpdate {
	/** Only the values of the node changed. */
	VALUES,
	/** Fields of the node were added, removed or renamed. */
	STRUCTURE
}
