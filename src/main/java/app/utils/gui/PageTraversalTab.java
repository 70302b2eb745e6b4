package app.utils.gui;

/**
 * A tab with inner tab folders that takes part in page traversal (Ctrl+PageUp/PageDown): the
 * tab folder resets its focus area when the tab's state is saved, and a key that would otherwise
 * move to the next or previous main tab is offered to the tab first.
 */
public interface PageTraversalTab
{
	/**
	 * Puts the focus area back to the top-level tab.
	 */
	void resetFocusTab();

	/**
	 * Moves to the next inner page; false lets the caller move to the next main tab.
	 */
	boolean traverseNextPage();

	/**
	 * As {@link #traverseNextPage()}, for the previous page.
	 */
	boolean traversePreviousPage();
}
