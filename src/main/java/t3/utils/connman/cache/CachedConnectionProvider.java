package t3.utils.connman.cache;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.Validate;

import app.utils.AppInfo;
import app.utils.NamedThread;
import app.utils.connman.ConnectionException;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;

/**
 * Shares a single connection among its users. The connection is closed a few seconds after the last user has
 * released it, and opened again on the next request.
 */
public final class CachedConnectionProvider implements ConnectionProvider {

    //Closes connections that have stayed idle after the last release
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(NamedThread.threadFactory("CachedConnectionProvider disconnection thread"));

    private final Connection2 connectionInfo;

    //Number of users currently holding the connection
    private int userCount = 0;
    static {
        // Stops the shared idle-close thread when the application shuts down.
        AppInfo.addShutdownHook(EXECUTOR::shutdown);
    }

    private OpenConnection connection;
    /**
     * Never cleared once set, so every later getConnection rethrows this failure instead of trying
     * to reconnect.
     */
    private volatile Throwable failure;

    //The source of connections to be used with the CachedConnectionProvider
    private final ConnectionSource source;
    /**
     * Create the caching object. Connection hasn't been retrieved yet, use getConnection.
     *
     * @param connectionInfo the connection parameters
     */
    public CachedConnectionProvider(final Connection2 connectionInfo, ConnectionSource connectionSource) {
        Validate.notNull(connectionInfo, "connectionInfo must not be null");
        this.connectionInfo = connectionInfo;
        this.source = connectionSource;
    }

    @Override
    public Connection2 getConnectionInfo() {
        return connectionInfo;
    }

    @Override
    public synchronized OpenConnection getConnection() throws ConnectionException {
        //Synchronization guarantees a single connection object
        if (connection == null && failure == null) {
            connect();
        }

        // Checked after connect() so a failure from this call or an earlier one is thrown; a
        // checked non-ConnectionException is wrapped.
        if (failure != null) {
            if (failure instanceof ConnectionException) {
                throw (ConnectionException) failure;
            } else if (failure instanceof RuntimeException) {
                throw (RuntimeException) failure;
            } else {
                throw new ConnectionException(failure.getMessage(), failure);
            }
        }

        // Counted only on success, so a call that threw must not be followed by release().
        userCount++;
        return connection;
    }

    /**
     * Open a new connection object, capture the failure, if any, and save the connection.
     */
    private void connect() {
        try {
            //Connection will be opened if there was no earlier connection
            this.connection = source.open(connectionInfo);
        } catch (Throwable throwable) {
            this.failure = throwable;
        }

        if (failure != null && this.connection != null) {
            closeConnection();
        }
    }

    @Override
    public synchronized void release() {
        //Decrement the user count
        if (userCount == 0)
            throw new IllegalStateException("No users to detach");
        userCount--;

        //Schedule closing of this connection once it is idle
        if (userCount == 0) {
            // Each drop to zero schedules its own check 5 seconds later; a user arriving within
            // that time keeps the connection open.
            EXECUTOR.schedule(this::closeIfIdle, 5, TimeUnit.SECONDS);
        }
    }

    /**
     * Runs on the executor thread; rechecking under the lock skips closing if a user has returned
     * since the check was scheduled.
     */
    private synchronized void closeIfIdle() {
        if (userCount == 0 && connection != null) {
            closeConnection();
        }
    }

    /**
     * Callers must hold the instance lock; clearing the field makes the next getConnection open a
     * new connection.
     */
    private void closeConnection() {
        t3.utils.connman.registry.ConnectionRegistry.getInstance().close(connection);
        this.connection = null;
    }
}
