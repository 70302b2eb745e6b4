package app.utils.connman;

import t3.utils.gui.dialogs.DialogUtils;

/**
 * Shows a connection failure to the user, then still reports a refresh to the listener.
 */
class ConnectionErrorNotifier implements Runnable {
    final ConnectionException error;
    final ConnectionRefreshRequest info;

    ConnectionErrorNotifier(ConnectionRefreshRequest info, ConnectionException error) {
        this.info = info;
        this.error = error;
    }

    @Override
    public void run() {
        DialogUtils.showError(this.info.parent, "Connection Error", "Failed to connect to " + this.info.connectionName, this.error);
        // The listener gets a new OpenConnection carrying only the name, so it receives a result even
        // on failure.
        this.info.listener.connectionRefreshed(this.info.node, new OpenConnection(this.info.connectionName));
    }
}
