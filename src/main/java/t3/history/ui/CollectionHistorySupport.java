package t3.history.ui;

import java.util.UUID;

import app.utils.connman.Connection2;
import t3.utils.keystore.KeyStore;

/**
 * Whether collection history can be offered. The history is stored encrypted with the key store,
 * so it needs a key store that is open.
 */
public final class CollectionHistorySupport {

    private CollectionHistorySupport() {
    }

    public static boolean isAvailable() {
        return KeyStore.isInitialized();
    }

    /**
     * For a saved connection (its id given): the same as isAvailable; the connection's own
     * history setting is shown either way.
     */
    public static boolean isAvailableFor(Connection2 connection, UUID connectionId) {
        return connectionId != null && isAvailable();
    }
}
