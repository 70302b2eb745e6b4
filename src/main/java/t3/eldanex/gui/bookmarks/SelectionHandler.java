/*
 * Handles a default selection (double click or Enter) on a bookmark tree item. For a saved query
 * that is not a folder, it loads the content asynchronously. Then, on the UI thread, it either
 * hands the content to the callback when the owner is a TabType, or opens an OpenBookmarkDialog
 * and logs which tab was chosen.
 */
package t3.eldanex.gui.bookmarks;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.history.AbstractHistoryItem;
import app.query.tree.SavedQueryNode;
import app.utils.AppInfo;
import app.utils.Feature;
import t3.utils.analytics.Analytics;
import t3.utils.bookmark.QueryOpenMethod;
import t3.utils.bookmark.TabType;
import t3.utils.widgets.SwtUtils;

class SelectionHandler extends SelectionAdapter {
    final Object owner;
    /**
     * A raw Consumer, hence the unchecked suppression on the handler; it receives the loaded
     * AbstractHistoryItem.
     */
    final Consumer callback;
    final BookmarkTreePanel panel;

    SelectionHandler(BookmarkTreePanel panel, Object owner, Consumer callback) {
        this.panel = panel;
        this.owner = owner;
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    public void widgetDefaultSelected(SelectionEvent e) {
        // A TabType owner marks an open driven by a tab, which skips the feature check and the
        // dialog.
        boolean isTab = owner instanceof TabType;
        if (e == null) {
            return;
        }

        if (e.item != null) {
            Object selectedObject = e.item.getData();

            if (selectedObject instanceof SavedQueryNode) {
                SavedQueryNode selectedQueryNode = (SavedQueryNode) selectedObject;
                // Folders are ignored; only query entries load content.
                if (selectedQueryNode.isFolder()) {
                    return;
                }

                if (!isTab && !AppInfo.checkFeature(panel.tree.getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
                    return;
                }

                selectedQueryNode.loadContent()
                        .thenAccept((Consumer<AbstractHistoryItem>) (item -> {
                            if (isTab) {
                                // Both branches post their widget work through runOnUi on the
                                // tree, because the future may complete off the UI thread.
                                SwtUtils.runOnUi(panel.tree, () -> callback.accept(item));
                            } else {
                                SwtUtils.runOnUi(panel.tree, () -> {
                                    int tabOrdinal =
                                            new OpenBookmarkDialog(AppWindow.getInstance().getShell(),
                                                    item).open();
                                    Analytics.INSTANCE.logBookmarkApplied(TabType.fromOrdinal(tabOrdinal),
                                            QueryOpenMethod.QUERY_MANAGER_DOUBLE_CLICK);
                                });
                            }
                        }));
            }
        }
    }
}
