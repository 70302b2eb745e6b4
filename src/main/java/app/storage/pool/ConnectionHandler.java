package app.storage.pool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.sql.Connection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

/**
 * A {@link InvocationHandler} that handles the {@link Connection proxy calls}.
 */
class ConnectionHandler implements InvocationHandler {

    final Connection connection;
    final ConnectionPool pool;
    private final AtomicBoolean closed = new AtomicBoolean(false);

    ConnectionHandler(ConnectionPool pool, Connection connection) {
        this.pool = pool;
        this.connection = connection;
    }

    /**
     * Handles the invocation of {@link Connection#close()} method by a client, so it can be treated as special and
     * returns the connection instance to the pool. All other calls are delegated to the connection.
     *
     * @param proxy  the proxy instance that the method was invoked on
     * @param method the <code>Method</code> instance corresponding to the interface method invoked
     *               on the proxy instance.  The declaring class of the <code>Method</code> object
     *               will be the interface that the method was declared in, which may be a superinterface
     *               of the proxy interface that the proxy class inherits the method through.
     * @param args   an array of objects containing the values of the arguments passed in the method invocation
     *               on the proxy instance, or <code>null</code> if interface method takes no arguments.
     *               Arguments of primitive types are wrapped in instances of the appropriate primitive wrapper
     *               class, such as <code>java.lang.Integer</code> or <code>java.lang.Boolean</code>.
     * @return the result of the delegated call, or 0 if the connection was returned to the pool
     * @throws RuntimeException if the delegated call fails
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        try {
            // Connection declares only one method named close, so matching by name is enough. The
            // physical connection is not closed; it goes back to the pool.
            if ("close".equals(method.getName())) {
                if (!closed.compareAndSet(false, true)) {
                    return 0;
                }
                try {
                    pool.returnConnection(connection);
                } catch (InterruptedException e) {
                    // If the interrupted put fails, it is tried once more, and the interrupt
                    // status is set again. The pool's queue is unbounded, so put does not wait for
                    // space.
                    pool.returnConnection(connection);
                    Thread.currentThread().interrupt();
                }
            } else {
                return method.invoke(connection, args);
            }
        } catch (UndeclaredThrowableException e) {
            Logger.error(e);
            throw new RuntimeException(e.getUndeclaredThrowable().getMessage());
        } catch (InvocationTargetException e) {
            Logger.error(e);
            Throwable target = e.getTargetException();
            throw target instanceof Exception ? (Exception) target : new RuntimeException(target);
        }
        // This is reached only after close. The value is discarded, because close() returns void.
        return 0;
    }
}
