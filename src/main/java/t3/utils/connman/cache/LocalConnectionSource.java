/*
 * Opens a connection through ConnectionRegistry and turns any failure, whether reported or thrown,
 * into a single thrown error.
 */
package t3.utils.connman.cache;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ErrorHolder;

/**
 * A {@link ConnectionSource} that uses the existing
 * {@link t3.utils.connman.registry.ConnectionRegistry#connect(Connection2, ErrorHolder)} method
 * to open network connection.
 *
 */
public class LocalConnectionSource implements ConnectionSource {

    @Override
    public OpenConnection open(final Connection2 connectionInfo) throws Throwable {
        OpenConnection ret = null;
        ErrorHolder holder = new app.utils.connman.ErrorHolder();
        try {
            ret = t3.utils.connman.registry.ConnectionRegistry.getInstance().connect(connectionInfo, holder);
        } catch (Exception e) {
            holder.addError(e);
        }
        if (!holder.isSuccessful()) {
            // Whatever error the holder reports is thrown, which CachedConnectionProvider.connect
            // records as its failure.
            throw holder.getError();
        }
        return ret;
    }
}
