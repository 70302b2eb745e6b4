/*
 * Runnable that reports a finished connection refresh by passing the request's tree node and the
 * opened connection to the request's listener.
 */
package app.utils.connman;

class ConnectionRefreshTask implements Runnable {
    final OpenConnection connection;
    final ConnectionRefreshRequest info;

    ConnectionRefreshTask(ConnectionRefreshRequest info, OpenConnection connection) {
        this.info = info;
        this.connection = connection;
    }

    @Override
    public void run() {
        this.info.listener.connectionRefreshed(this.info.node, this.connection);
    }
}
