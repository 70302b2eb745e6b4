/*
 * Contract for getting an SqlConnection handle, releasing it, and reading the connection settings
 * behind it.
 */
package t3.veltavio.connection;

import app.utils.connman.ConnectionException;

public interface SqlConnectionSource {
    SqlConnection getConnectionHandle() throws InterruptedException, ConnectionException;
    void release() throws Exception;
    SqlConnectionInfo getConnectionInfo();
}
