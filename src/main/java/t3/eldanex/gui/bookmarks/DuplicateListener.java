package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/// Responds to a user request to duplicate one or more bookmarks in the saved queries tree.
class DuplicateListener extends SelectionAdapter {
    final BookmarkTab tab;

    DuplicateListener(BookmarkTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Does nothing until the tab's bookmark view exists.
        if (tab.bookmarkView != null) {
            tab.bookmarkView.duplicateBookmarks();
        }
    }
}
