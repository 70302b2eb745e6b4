package t3.utils.connman.registry;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ErrorHolder;

/**
 * Opens and closes connections that are not the ones the connection manager keeps open, e.g. the
 * private connections of an import or a script. It keeps the open ones, so that each is closed
 * once.
 */
public final class ConnectionRegistry {

    private static final ConnectionRegistry INSTANCE = new ConnectionRegistry();

    private final Set<OpenConnection> open = ConcurrentHashMap.newKeySet();

    private ConnectionRegistry() {
    }

    public static ConnectionRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Opens a new connection with the given settings and checks that the server answers. A
     * failure goes into the holder, and null is returned.
     */
    public OpenConnection connect(Connection2 settings, ErrorHolder holder) {
        OpenConnection connection = new OpenConnection(settings);
        try {
            connection.getDatabaseNames();
        } catch (RuntimeException e) {
            Logger.debug(e, "Could not open connection {0}", settings.getName());
            holder.addError(e);
            connection.close();
            return null;
        }
        open.add(connection);
        return connection;
    }

    /**
     * Closes a connection opened here; other connections are left alone.
     */
    public void close(OpenConnection connection) {
        if (connection != null && open.remove(connection)) {
            connection.close();
        }
    }
}
