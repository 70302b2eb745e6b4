/*
 * Handles the bookmark tab's new-query button: it takes the view's current item, expands that
 * item's ancestors so it becomes visible, and starts editing it.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.query.tree.TreeNode;
import t3.utils.analytics.Analytics;
import t3.utils.bookmark.QueryActionPoint;
import t3.utils.bookmark.TabType;

class NewQueryButtonListener extends SelectionAdapter {
    final BookmarkTab tab;

    NewQueryButtonListener(BookmarkTab tab) {
        super();
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // A missing view or a missing current item turns the click into a no-op.
        if (tab.bookmarkView != null) {
            TreeNode rootItem = tab.bookmarkView.getCurrentItem();
            if (rootItem != null) {
                tab.bookmarkView.expandAncestors(rootItem);
                // The analytics event is logged only when editItem reports success, so a declined
                // edit records nothing.
                if (tab.bookmarkView.editItem(rootItem)) {
                    Analytics.INSTANCE.logBookmarkAdded(TabType.BOOKMARK_MANAGER, QueryActionPoint.NEW_QUERY_BUTTON);
                }
            }
        }
    }
}
