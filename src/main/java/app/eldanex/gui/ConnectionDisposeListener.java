/*
 * Dispose listener that closes the supplied open connection once its widget is disposed, as long
 * as a connection and a server description were both given.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

import app.utils.connman.OpenConnection;
import app.utils.connman.model.ServerDescription;

class ConnectionDisposeListener implements DisposeListener {
    ConnectionDisposeListener(AppWindow parent, OpenConnection connection, ServerDescription connectionManager) {
        this.parent = parent;
        this.connection = connection;
        this.connectionManager = connectionManager;
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        // if we have a connection to close, close it!
        if (connection != null && connectionManager != null) {
            // If the server description is null, the connection is left open even though it is
            // non-null.
            connection.close();
        }
    }

    final AppWindow parent;
    final OpenConnection connection;
    final ServerDescription connectionManager;

}
