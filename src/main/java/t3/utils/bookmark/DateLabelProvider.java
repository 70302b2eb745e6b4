/*
 * Supplies the date column text by formatting each history item's last-used time through the
 * owning panel. Elements that are not history items get empty text.
 */
package t3.utils.bookmark;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.history.AbstractHistoryItem;

class DateLabelProvider extends ColumnLabelProvider {
	final QueryTablePanel owner;

	DateLabelProvider(QueryTablePanel owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof AbstractHistoryItem) {
			AbstractHistoryItem item = (AbstractHistoryItem) element;
			return owner.formatTimestamp(item.getLastUsed());
		}
		return "";
	}
}
