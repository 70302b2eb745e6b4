package app.utils.connman;

import org.eclipse.swt.widgets.Shell;

/**
 * A request to refresh an open connection: the connection, its name for messages, the shell that
 * failures are shown over and the listener that gets the refreshed connection (see
 * {@link ConnectionRefreshTask} and {@link ConnectionErrorNotifier}).
 */
class ConnectionRefreshRequest {
    final Shell parent;
    final OpenConnection node;
    final String connectionName;
    final ConnectionRefreshListener listener;

    ConnectionRefreshRequest(Shell parent, OpenConnection node, ConnectionRefreshListener listener) {
        this.parent = parent;
        this.node = node;
        this.connectionName = node.getDisplayName();
        this.listener = listener;
    }
}
