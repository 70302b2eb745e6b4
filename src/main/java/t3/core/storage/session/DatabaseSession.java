package t3.core.storage.session;

import java.sql.Connection;
import java.sql.SQLException;

import org.pmw.tinylog.Logger;

import app.storage.pool.ConnectionSource;

/**
 * Hands one pooled connection to the tables that work on a database. {@link #execute} takes the
 * connection, runs the work in one transaction and gives the connection back to the pool.
 * {@link #checkOpen} keeps the connection taken for a cursor that reads outside a transaction,
 * until {@link #close} gives it back.
 */
public class DatabaseSession implements ConnectionSource {

    /**
     * Work without a result for {@link DatabaseSession#execute(Work)}.
     */
    @FunctionalInterface
    public interface Work {
        void run() throws SQLException;
    }

    private final ConnectionSource source;

    private Connection connection;

    // set by checkOpen: the connection stays taken after a transaction, for an open cursor
    private boolean keepOpen;

    public DatabaseSession(ConnectionSource source) {
        this.source = source;
    }

    /**
     * The connection of this session, taken from the pool on first use.
     */
    @Override
    public synchronized Connection getConnection() throws SQLException {
        if (connection == null) {
            connection = source.getConnection();
        }
        return connection;
    }

    /**
     * Takes the connection and keeps it until {@link #close}, for reads outside a transaction.
     */
    public synchronized void checkOpen() throws SQLException {
        getConnection();
        keepOpen = true;
    }

    /**
     * Runs the task in one transaction: committed when it returns, rolled back when it throws.
     */
    public synchronized <T> T execute(SessionTask<T> task) throws SQLException {
        Connection c = getConnection();
        boolean autoCommit = c.getAutoCommit();
        c.setAutoCommit(false);
        try {
            T result = task.call();
            c.commit();
            return result;
        } catch (SQLException | RuntimeException e) {
            c.rollback();
            throw e;
        } finally {
            c.setAutoCommit(autoCommit);
            if (!keepOpen) {
                release();
            }
        }
    }

    public void execute(Work work) throws SQLException {
        execute(() -> {
            work.run();
            return null;
        });
    }

    /**
     * Gives the connection back to the pool.
     */
    public synchronized void close() {
        keepOpen = false;
        release();
    }

    private void release() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                Logger.error(e);
            }
            connection = null;
        }
    }
}
