package t3.utils.bookmark;

import t3.eldanex.gui.history.AbstractHistoryItem;

/**
 * Notified when the selection in the QueryTablePanel changes
 */
public interface QueryTableListener {
	/**
	 * enableActions is true whenever the table has rows, even if nothing is selected.
	 */
	void onEntrySelected(AbstractHistoryItem item, boolean enableActions);
	void onEntryActivated(AbstractHistoryItem item);
	void onEmptySelection();
}
