/*
 * Handles the tab's Load button. The dropdown part fills a pop-up menu from the load item, and a
 * plain press opens the first selected saved query. Its content loads asynchronously, then an
 * OpenBookmarkDialog on the UI thread picks the target tab, and the chosen tab type goes to
 * analytics.
 */
package t3.eldanex.gui.bookmarks;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;

import app.eldanex.gui.AppWindow;
import app.query.tree.SavedQueryNode;
import app.utils.AppInfo;
import app.utils.Feature;
import t3.utils.analytics.Analytics;
import t3.utils.bookmark.QueryOpenMethod;
import t3.utils.bookmark.TabType;
import t3.utils.widgets.SwtUtils;

class LoadListener extends SelectionAdapter {
    final BookmarkTab tab;

    LoadListener(BookmarkTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (tab.bookmarkView != null) {
            // Read up front, but used only when the press is not on the dropdown.
            List<SavedQueryNode> allSelectedBookmarks = tab.bookmarkView.getSelectedQueries();
            if (e.detail == 4) { // Dropdown menu button was pressed.
                Menu menu = new Menu(tab.getShell(), SWT.POP_UP);
                SwtUtils.populateMenu(tab.loadItem, menu);
            } else if (!allSelectedBookmarks.isEmpty()) {
                // A failed feature check stops before any content is loaded.
                if (!AppInfo.checkFeature(tab.getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
                    return;
                }
                // Open the first selected bookmark.
                allSelectedBookmarks.get(0).loadContent()
                        .thenAccept(content -> SwtUtils.runAsync(tab.toolBar, () -> {
                            int tabOrdinal = new OpenBookmarkDialog(AppWindow.getInstance().getShell(),
                                    content).open();
                            // The dialog's return value is an ordinal, turned into a TabType for
                            // the analytics entry.
                            Analytics.INSTANCE.logBookmarkApplied(TabType.fromOrdinal(tabOrdinal),
                                    QueryOpenMethod.QUERY_MANAGER_TOOLBAR);
                        }));
            }
        }
    }
}
