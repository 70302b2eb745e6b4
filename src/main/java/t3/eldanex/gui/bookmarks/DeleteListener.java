/*
 * Deletes the bookmarks selected in the tab's view, then refreshes open editors from the first
 * bookmark still selected and, when something was deleted, shows the root item.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.widgets.SwtUtils;

class DeleteListener extends SelectionAdapter {
    final BookmarkTab tab;

    DeleteListener(BookmarkTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (tab.bookmarkView != null) {
            // The selection is read again after the deletion, and any bookmark still selected
            // drives the editor update.
            boolean deleted = tab.bookmarkView.deleteSelected();
            if (!tab.bookmarkView.getSelectedBookmarks().isEmpty()) {
                // The content arrives through a future, so the editor update is posted back to the
                // UI thread with asyncExec.
                tab.bookmarkView.getSelectedBookmarks().get(0).loadContent()
                        .thenApply((item) -> {
                            SwtUtils.asyncExec(() -> tab.bookmarkView.updateOpenEditors(item));
                            return item;
                        });
            }

            if (deleted) {
                tab.bookmarkView.showItem(tab.bookmarkView.getTreeModel().getRootItem());
            }
        }
    }
}
