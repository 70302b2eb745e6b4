package t3.utils.connman.cache;

import app.utils.connman.ConnectionException;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.Connection;

/**
 * A provider for managed connections
 *
 */
public interface ConnectionProvider {

    /**
     * Gets the {@link Connection}.  {@linkplain #release()} must be invoked when the connection is no longer needed.
     *
     * @return the connection
     * @throws ConnectionException if a problem occurs while attempting to open a connection using the connection info for this
     * provider.
     */
    Connection getConnection() throws ConnectionException;

    /**
     * Indicates that the client is no longer using the {@link Connection} returned by {@linkplain #getConnection}.
     */
    void release();

    /**
     * The parameters this provider connects with, available without opening a connection.
     */
    ConnectionInfo getConnectionInfo();
}
