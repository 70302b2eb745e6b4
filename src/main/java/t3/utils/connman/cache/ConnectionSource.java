package t3.utils.connman.cache;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;

/**
 * A provider for connections: given {@link app.utils.connman.Connection2} info, return connection. May fail, potentially.
 *
 */
public interface ConnectionSource {

    /**
     * Open an actual network connection to a server.
     *
     * @param connectionInfo the connection information
     * @return a working connection
     * @throws Throwable if any problem is encountered while opening the connection
     */
    OpenConnection open(Connection2 connectionInfo) throws Throwable;

}
