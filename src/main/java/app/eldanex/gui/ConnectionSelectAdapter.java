/*
 * Selection listener bound at construction to one ConnectionInfo. On each selection it hands that
 * same connection to select on the app window, reached through the owner's controller.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.model.ConnectionInfo;

class ConnectionSelectAdapter extends SelectionAdapter {
    final ConnectionInfo connection;
    final ConnectionListOwner owner;

    ConnectionSelectAdapter(ConnectionListOwner owner, ConnectionInfo c) {
        this.owner = owner;
        connection = c;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.controller.appWindow.select(connection);
    }
}
