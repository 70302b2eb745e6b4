package t3.utils.connman.cache;

import app.utils.connman.ConnectionInfo;
import app.utils.connman.Connection;
import app.utils.connman.ErrorHolder;

/**
 * A {@link ConnectionSource} that uses the existing
 * {@link t3.utils.connman.registry.ConnectionRegistry#connect(ConnectionInfo, ErrorHolder)} method
 * to open network connection.
 *
 */
public class LocalConnectionSource implements ConnectionSource {

    @Override
    public Connection open(final ConnectionInfo connectionInfo) throws Throwable {
        Connection ret = null;
        ErrorHolder holder = new app.utils.connman.ErrorHolder();
        // Exceptions thrown by connect() go into the holder, so both failure paths end in one
        // throw.
        try {
            ret = t3.utils.connman.registry.ConnectionRegistry.getInstance().connect(connectionInfo, holder);
        } catch (Exception e) {
            holder.addError(e);
        }
        // Only Exceptions are caught above; Errors propagate straight out.
        if (!holder.isSuccessful()) {
            throw holder.getError();
        }
        return ret;
    }
}
