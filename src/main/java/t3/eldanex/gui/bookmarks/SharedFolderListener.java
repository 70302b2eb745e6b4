package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.folder.ShareFolderDialog;

/**
 * The "New shared folder" button of the query manager: opens the dialog that creates a shared
 * folder.
 */
class SharedFolderListener extends SelectionAdapter {

    final BookmarkTab tab;

    SharedFolderListener(BookmarkTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        new ShareFolderDialog().createFolder("Query manager");
    }
}
