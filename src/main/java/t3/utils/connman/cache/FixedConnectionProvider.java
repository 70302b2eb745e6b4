package t3.utils.connman.cache;

import app.utils.connman.ConnectionException;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;

/**
 * A {@link ConnectionProvider} that always returns the same {@link OpenConnection}.
 *
 */
public class FixedConnectionProvider implements ConnectionProvider {

    private final OpenConnection connection;

    /**
     * Constructs a new instance with given the given connection.
     *
     * @param connection the connection that will always be returned by this instance.
     */
    public FixedConnectionProvider(final OpenConnection connection) {
        this.connection = connection;
    }

    @Override
    public OpenConnection getConnection() throws ConnectionException {
        return connection;
    }

    /**
     * No reference counting: release() does nothing and this provider never closes the connection.
     */
    @Override
    public void release() {
    }

    @Override
    public Connection2 getConnectionInfo() {
        // Read from the wrapped connection, so no separate info is stored.
        return connection.getConnectionInfo();
    }
}
