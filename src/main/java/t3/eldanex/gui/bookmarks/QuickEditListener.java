package t3.eldanex.gui.bookmarks;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.query.tree.SavedQueryNode;
import t3.utils.analytics.Analytics;
import t3.utils.bookmark.QueryActionPoint;
import t3.utils.bookmark.TabType;

/**
 * The quick edit button of the query manager: opens the editor of the first selected query (the
 * rename dialog for a folder).
 */
class QuickEditListener extends SelectionAdapter {

    final BookmarkTab tab;

    QuickEditListener(BookmarkTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (tab.bookmarkView != null) {
            List<SavedQueryNode> selected = tab.bookmarkView.getSelectedBookmarks();
            if (!selected.isEmpty()) {
                Analytics.INSTANCE.logEditBookmarkOpenedAndBookmarkEdited(TabType.BOOKMARK_MANAGER,
                        QueryActionPoint.QUERIES_QUICK_EDIT_BUTTON, tab.bookmarkView.editBookmark(selected.get(0)));
            }
        }
    }
}
