package t3.utils.connman.cache;

import app.utils.connman.ConnectionException;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;

/**
 * A provider for managed connections
 *
 */
public interface ConnectionProvider {

    /**
     * Gets the {@link OpenConnection}.  {@linkplain #release()} must be invoked when the connection is no longer needed.
     *
     * @return the connection
     * @throws ConnectionException if a problem occurs while attempting to open a connection using the connection info for this
     * provider.
     */
    OpenConnection getConnection() throws ConnectionException;

    /**
     * Indicates that the client is no longer using the {@link OpenConnection} returned by {@linkplain #getConnection}.
     */
    void release();

    /**
     * The parameters this provider connects with, available without opening a connection.
     */
    Connection2 getConnectionInfo();
}
