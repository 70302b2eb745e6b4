package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;

/**
 * The connection manager's "New connection" button: the connection dialog makes a new
 * connection, which the manager's tree and the main window's tree then show.
 */
class NewConnectionListener extends SelectionAdapter {

    final ConnectionManagerDialog dialog;

    NewConnectionListener(ConnectionManagerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (dialog.getManager().newConnection()) {
            dialog.refreshTree();
            AppWindow.getInstance().reloadConnections();
        }
    }
}
