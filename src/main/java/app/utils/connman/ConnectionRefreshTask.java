package app.utils.connman;

/**
 * Passes an already built connection to the listener as a refreshed node.
 */
class ConnectionRefreshTask implements Runnable {
    final Connection3 connection;
    final ConnectionRefreshRequest info;

    ConnectionRefreshTask(ConnectionRefreshRequest info, Connection3 connection) {
        this.info = info;
        this.connection = connection;
    }

    @Override
    public void run() {
        this.info.listener.connectionRefreshed(this.info.node, this.connection);
    }
}
