package app.query.tree;

/**
 * Where a dropped item is placed relative to the drop target.
 */
public enum DropPosition {
	BEFORE, ON, AFTER, AS_FIRST_CHILD
}
