package t3.utils.connman.cache;

import app.utils.connman.ConnectionManager;
import app.utils.connman.Connection2;
import app.utils.connman.MongoConnection;

/**
 * A structure for creating various {@link ConnectionProvider} used in the application, including general creation for
 * holding connections alive over a period of time using the application {@link ConnectionManager}, the same but using local
 * connection managers, and connection managers with custom {@link ConnectionSource}.
 *
 */
public class ConnectionProviders {

    /**
     * The most common kind of connection provider
     *
     * @param connection - connection info for this connection
     * @return connection provider.
     */
    public static CachedConnectionProvider create(final MongoConnection connection) {
        // Uses the shared ConnectionManager singleton; ProviderCache creates its providers this
        // way.
        return createWith((Connection2) connection, new ManagerConnectionSource(ConnectionManager.getInstance()));
    }

    /**
     * Create connection provider that opens its connections through a {@link LocalConnectionSource}.
     *
     * @param connection - the connection info
     * @return connection provider
     */
    public static CachedConnectionProvider createLocal(final Connection2 connection) {
        // Opens through ConnectionRegistry directly instead of going through the
        // ConnectionManager.
        return createWith(connection, new LocalConnectionSource());
    }

    /**
     * Create connection provider with custom connection source.
     *
     * @param connection connection info for this connection
     * @param source the connection source
     * @return connection provider.
     */
    public static CachedConnectionProvider createWith(final Connection2 connection, ConnectionSource source) {
        // Each call returns a new provider with its own connection and user count; nothing is
        // shared between calls.
        return new CachedConnectionProvider(connection, source);
    }

}
