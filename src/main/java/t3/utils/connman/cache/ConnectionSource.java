package t3.utils.connman.cache;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;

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
    Connection3 open(Connection2 connectionInfo) throws Throwable;

}
