package t3.utils.connman.cache;

import app.utils.connman.ConnectionException;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.Connection;

/**
 * A {@link ConnectionProvider} that always returns the same {@link Connection}.
 *
 */
public class FixedConnectionProvider implements ConnectionProvider {

    private final Connection connection;

    /**
     * Constructs a new instance with given the given connection.
     *
     * @param connection the connection that will always be returned by this instance.
     */
    public FixedConnectionProvider(final Connection connection) {
        this.connection = connection;
    }

    @Override
    public Connection getConnection() throws ConnectionException {
        return connection;
    }

    /**
     * No reference counting: release() does nothing and this provider never closes the connection.
     */
    @Override
    public void release() {
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        // Read from the wrapped connection, so no separate info is stored.
        return connection.getConnectionInfo();
    }
}
