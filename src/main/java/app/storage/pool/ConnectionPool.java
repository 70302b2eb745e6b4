package app.storage.pool;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.LinkedBlockingQueue;

import org.pmw.tinylog.Logger;

/**
 * Connection Pool that holds connection instances to the History database. A thread checks out a connection when
 * it needs to use one and returns it again when it is done.
 * If no connection is available when a connection is needed, the thread waits until one is available.
 */
public class ConnectionPool {

    /**
     * All connections that are held together and already there to be reused.
     */
    private final LinkedBlockingQueue < Connection > idleConnections;

    /**
     * Only this constructor and returnConnection add to the queue, so the pool holds a single
     * connection. Callers use it one at a time while others block in take.
     */
    ConnectionPool(Connection initial) {
        idleConnections = new LinkedBlockingQueue <>();
        idleConnections.add(initial);
    }

    /**
     * Gets a connection from the pool. Blocks (waits) until a connection becomes available.
     * Returns a {@link Connection} interface client.
     *
     * @return a connection object wrapped in a dynamic proxy.
     */
    Connection getConnection() throws InterruptedException {
        Connection connection = takeConnection();
        // A new proxy is made per checkout. Closing the proxy returns the underlying connection
        // instead of closing it.
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[]{Connection.class}, new ConnectionHandler(this, connection));
    }

    /**
     * Looks out for the first {@link Connection instance} that it's going to find within the underlying pool and closes it.
     */
    void close() {
        // Only an idle connection can be closed. While the connection is checked out, poll returns
        // null and nothing is closed.
        try {
            Connection conn = idleConnections.poll();
            if (conn != null) {
                conn.close();
            }
        } catch(SQLException ex) {
            Logger.error(ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Takes a free {@link Connection} out of the pool, blocking the current thread until one is available.
     *
     * @return an object of type connection.
     */
    private Connection takeConnection() throws InterruptedException {
        // This blocks without limit. An interrupt ends the wait with InterruptedException.
        return idleConnections.take();
    }

    /**
     * Returns the {@link Connection} back into the pool.
     *
     * @param connection the connection instance that needs to be placed back into the underlying pool.
     */
    final void returnConnection(Connection connection) throws InterruptedException {
        // The queue is unbounded, so this never waits for space.
        idleConnections.put(connection);
    }

}
