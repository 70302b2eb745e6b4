/*
 * Keeps one CachedConnectionProvider per connection id, created on first request, so every caller
 * asking for the same id shares one cached connection.
 */
package t3.utils.connman.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.utils.connman.ConnectionException;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;

/**
 * Simplest connection cache possible which supports multiple CachedConnectionProvider instances
 *
 */
public class ProviderCache {

    private final Map<UUID, CachedConnectionProvider> providers = new HashMap<>();

    /**
     * The lock is held only while finding the provider, and the provider's own getConnection is
     * synchronized.
     */
    public OpenConnection getConnection(final Connection2 connection) throws ConnectionException {
        return providerFor(connection).getConnection();
    }

    private synchronized CachedConnectionProvider providerFor(final Connection2 connection) {
        // Entries are never removed, so an id keeps its provider for the life of the cache.
        return providers.computeIfAbsent(connection.getId(), key -> ConnectionProviders.create(connection));
    }

}
