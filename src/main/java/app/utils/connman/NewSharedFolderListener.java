package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.folder.ShareFolderDialog;

/**
 * The connection manager's "New shared folder" button: opens the dialog that creates a shared
 * folder.
 */
class NewSharedFolderListener extends SelectionAdapter {

    final ConnectionManagerDialog dialog;

    NewSharedFolderListener(ConnectionManagerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        new ShareFolderDialog().createFolder("Connection manager");
    }
}
