package t3.veltavio.connection;

/**
 * Hands out a connection that is already open; its owner closes it, so releasing does nothing.
 */
public class StaticSqlConnectionHolder implements SqlConnectionSource {

    private final SqlConnection connection;

    public StaticSqlConnectionHolder(SqlConnection connection) {
        this.connection = connection;
    }

    @Override
    public SqlConnection getConnectionHandle() {
        return connection;
    }

    @Override
    public void release() {
        // the connection stays open for its owner
    }

    @Override
    public SqlConnectionInfo getConnectionInfo() {
        return connection.getConnectionInfo();
    }
}
