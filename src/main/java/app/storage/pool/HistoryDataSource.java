package app.storage.pool;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteDataSource;

import app.utils.AppDataLocations;
import app.utils.AppInfo;

/**
 * SQLite DataSource implementation for a history database that hands out pooled connections.
 */
public class HistoryDataSource implements DataSource, ConnectionSource {

    public static final Path HISTORY_DIR = Path.of(AppDataLocations.getDataDirectory().toString(), File.separator, "history");
    private final SQLiteDataSource dataSource;
    private final ConnectionPool pool;

    /**
     * Initializes the underlying datasource with the specified url.
     *
     * @param url the url in a jdbc format.
     */
    HistoryDataSource(String url) throws SQLException {
        // The directory is created first, because SQLite cannot open a database file whose parent
        // directory does not exist.
        ensureDirectory(HISTORY_DIR);
        SQLiteConfig config = new SQLiteConfig();
        // The busy timeout is Integer.MAX_VALUE milliseconds, about 24.8 days. A locked database
        // therefore makes statements wait instead of failing with SQLITE_BUSY.
        config.setBusyTimeout(Integer.MAX_VALUE);
        dataSource = new SQLiteDataSource();
        dataSource.setUrl(url);
        dataSource.setConfig(config);
        // This is the only connection in the pool. Every getConnection() caller shares it in turn.
        Connection connection = dataSource.getConnection();
        try {
            initSchema(connection);
        } catch (SQLException | RuntimeException e) {
            try {
                connection.close();
            } catch (SQLException closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
        pool = new ConnectionPool(connection);
        // Each data source registers its own shutdown hook, including sources later closed through
        // DatabaseManager.
        AppInfo.addShutdownHook(this::close);

    }

    /**
     * Delegatting method of {@link DataSource} interface that returns a {@link Connection} instance lying
     * around in the memory to be reused.
     *
     * @return the {@link Connection} ready for use.
     */
    @Override
    public Connection getConnection() {
        // Catching the interrupt clears the thread's interrupt status, and it is not set again
        // before rethrowing.
        try {
            return pool.getConnection();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Delegating method of {@link DataSource} interface. Opens a connection of the underlying data source
     * with the given username and password, bypassing the pool.
     *
     * @param username         the username that the caller utilizes to process and handle the connection.
     * @param password         the password that the caller provides.
     * @return       the connection instance.
     * @throws SQLException
     */
    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        // This connection is not pooled. Closing it closes the physical connection, and the caller
        // must close it.
        return dataSource.getConnection(username, password);
    }

    /**
     * Delegatting method of {@link DataSource} interface that returns the log writer instance of the underlying data source.
     *
     * @throws SQLException
     */
    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return dataSource.getLogWriter();
    }

    /**
     * Delegating method of {@link DataSource} interface that sets a new log writer to the underlying data source.
     *
     * @param out the a characrter output stream to be used for logging
     * @throws SQLException
     */
    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        dataSource.setLogWriter(out);
    }

    /**
     * Delegating method of {@link DataSource} interface that sets a new login timeout to the specified timeout of the underlying data source.
     *
     * @param seconds  the timeout in seconds.
     * @throws SQLException
     */
    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        dataSource.setLoginTimeout(seconds);
    }

    /**
     * Delegating method of {@link DataSource} interface.
     *
     * @throws SQLException
     */
    @Override
    public int getLoginTimeout() throws SQLException {
        return dataSource.getLoginTimeout();
    }

    /**
     * Delegating method of {@link DataSource} interface
     *
     * @return the logger instance of the underlying data source
     * @throws SQLFeatureNotSupportedException
     */
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return dataSource.getParentLogger();
    }

    /**
     * Delegatting method of {@link DataSource} interface.
     *
     * @param iface   the class under which the underlying datasource instance shall be wrapped under
     * @return    a proxy object wrapping the underlying datasource
     * @throws SQLException
     */
    @Override
    public <T> T unwrap(Class < T > iface) throws SQLException {
        return dataSource.unwrap(iface);
    }

    /**
     * Delegatting method of {@link DataSource} interface.
     *
     * @param iface    the class under which the datasource produced version could be as a wrapped object.
     * @return    true if it in fact is the case, otherwise false.
     * @throws SQLException
     */
    @Override
    public boolean isWrapperFor(Class < ? > iface) throws SQLException {
        return dataSource.isWrapperFor(iface);
    }

    /**
     * Ensures directory exists
     *
     * @param path the path to include in the path creation
     */
    private void ensureDirectory(Path path) {
        try {
            if (!path.toFile().exists()) {
                Files.createDirectories(path);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Closes the pooled connection.
     */
    void close() {
        // Only the connection that is idle in the pool at this moment gets closed.
        pool.close();
    }

    /**
     * Enables full auto vacuum on the database using the provided {@link Connection} instance.
     *
     * @param connection  an arbitrary connection instance.
     * @throws SQLException  if an error occurs while executing the statement.
     */
    private void initSchema(Connection connection) throws SQLException {
        // Auto-commit stays off on this pooled connection, so users of it must commit. SQLite
        // applies auto_vacuum directly only before the first table exists; on an existing database
        // it takes effect after a VACUUM.
        connection.setAutoCommit(false);
        try (Statement statement = connection.createStatement()) {
            statement.execute("PRAGMA auto_vacuum=FULL;");
        }
        connection.commit();
    }

}
