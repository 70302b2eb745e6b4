package app.query.tree;

/**
 * Handles pagination-related behavior for tree nodes that surface partial result sets.
 * <p>
 * Implementations keep a count of visible items that callers can advance or reset.
 *
 */
public interface Counter {
	/**
	 * Default page size applied when a node first materializes its children.
	 */
	int DEFAULT_COUNT = 10;

	/**
	 * Returns the currently visible item count for the node.
	 */
	int getCount();

	/**
	 * Updates the internal cursor of visible items.
	 */
	void setCount(int count);

	/**
	 * Refreshes the node's children while honoring the supplied {@code reset} instruction.
	 */
	void reload(boolean reset);

	/**
	 * Increases the pagination cursor and immediately refreshes the node.
	 */
	default void advance(int offset) {
		// Reloading with reset false keeps the enlarged count, for example 10 advanced by 10 shows
		// 20 items.
		setCount(getCount() + offset);
		reload(false);
	}

	/**
	 * Resets the cursor back to the initial window if the caller requests it.
	 */
	default void resetCountIfNeeded(boolean reset) {
		if (reset) {
			// Without a reset the current count is left unchanged.
			setCount(DEFAULT_COUNT);
		}
	}
}
