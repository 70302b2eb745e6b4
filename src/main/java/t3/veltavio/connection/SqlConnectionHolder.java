package t3.veltavio.connection;

import app.utils.connman.ConnectionException;

/**
 * Opens one SQL connection for the settings when first asked and shares it among its users until
 * the last one releases it, which closes it. Each user gets and releases it on the same thread.
 */
public class SqlConnectionHolder implements SqlConnectionSource {

    private final SqlConnectionInfo connectionInfo;

    private final RefCountedResource resource = new RefCountedResource() {
        @Override
        protected Object create() throws Exception {
            return SqlConnection.connect(connectionInfo);
        }

        @Override
        protected void close(Object connection) throws Exception {
            ((SqlConnection) connection).close();
        }
    };

    public SqlConnectionHolder(SqlConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    @Override
    public SqlConnection getConnectionHandle() throws InterruptedException, ConnectionException {
        try {
            return (SqlConnection) resource.get();
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            throw new ConnectionException("Unable to connect to " + connectionInfo.describe(true) + ": " + e.getMessage(), e);
        }
    }

    @Override
    public void release() throws Exception {
        resource.release();
    }

    @Override
    public SqlConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }
}
