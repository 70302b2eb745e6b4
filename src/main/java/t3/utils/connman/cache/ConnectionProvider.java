package t3.utils.connman.cache;

import app.utils.connman.ConnectionException;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;

/**
 * A provider for managed connections
 *
 */
public interface ConnectionProvider {

    /**
     * Gets the {@link Connection3}.  {@linkplain #release()} must be invoked when the connection is no longer needed.
     *
     * @return the connection
     * @throws ConnectionException if a problem occurs while attempting to open a connection using the connection info for this
     * provider.
     */
    Connection3 getConnection() throws ConnectionException;

    /**
     * Indicates that the client is no longer using the {@link Connection3} returned by {@linkplain #getConnection}.
     */
    void release();

    /**
     * The parameters this provider connects with, available without opening a connection.
     */
    Connection2 getConnectionInfo();
}
