/*
 * Supplies the title column text. History panels show the first line of a QueryBookmarkType's
 * query, or of any other item's toString. Bookmark tabs show the first line of the item's name.
 * Elements that are not history items get empty text, and any other sub tab type throws
 * IllegalStateException.
 */
package t3.utils.bookmark;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.utils.collectionview.QueryBookmarkType;

class TitleLabelProvider extends ColumnLabelProvider {
	final QueryTablePanel owner;

	TitleLabelProvider(QueryTablePanel owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		if ((element instanceof AbstractHistoryItem) == false)
			return "";
		if (owner.subTab instanceof HistoryPanel) { // Query History
			if ((element instanceof QueryBookmarkType)) { // Collection History
				QueryBookmarkType item = (QueryBookmarkType) element;
				return owner.firstLine(item.getQuery());
			}
			AbstractHistoryItem aitem = (AbstractHistoryItem) element; // Other connections History 
			return owner.firstLine(aitem.toString());
		}
		else if (owner.subTab instanceof BookmarkTab) { // Query Manager
			AbstractHistoryItem item = (AbstractHistoryItem) element;
			return owner.firstLine(item.getName());
		}
		else 
			throw new IllegalStateException("Missing sub tab implementation in History Manager Table");
	}
}
