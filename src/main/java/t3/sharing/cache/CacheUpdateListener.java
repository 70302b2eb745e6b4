package t3.sharing.cache;

import java.util.Map;

/**
 * Told by a sharing cache which of its entries changed or were deleted.
 */
@FunctionalInterface
public interface CacheUpdateListener<T> {

	void onCacheUpdated(Map<T, ResourceChange> changes);
}
