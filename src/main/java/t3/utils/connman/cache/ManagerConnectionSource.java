package t3.utils.connman.cache;

import java.util.concurrent.atomic.AtomicReference;

import app.utils.connman.ConnectionManager;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.OpenConnection;

/**
 * A {@link ConnectionSource} that uses {@link ConnectionManager} to open network connection.
 *
 */
public class ManagerConnectionSource implements ConnectionSource {

    private final ConnectionManager connectionManager;

    /**
     * Constructs a new instance
     *
     * @param connectionManager the connection manager to use to open connections
     */
    public ManagerConnectionSource(final ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    @Override
    public OpenConnection open(final Connection2 connectionInfo) throws Throwable {
        //Capture any error reported through the callback and rethrow it here
        AtomicReference failure = new AtomicReference();
        // get() blocks the caller until the submitted connect task completes.
        OpenConnection connection = connectionManager.submit(connectionInfo, ConnectionAction.CONNECT, new ErrorCapture(this, failure)).get();
        // An error reported to ErrorCapture takes precedence over the returned connection, which
        // is then discarded.
        Throwable throwable = (Throwable) failure.get();
        if (throwable != null)
            throw throwable;
        return connection;
    }

}
