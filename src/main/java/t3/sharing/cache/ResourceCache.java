package t3.sharing.cache;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Collectors;

import app.share.ui.SharedItem;
import app.sharing.Connection2;
import app.sharing.ConnectionType;
import app.sharing.ShareTarget;
import t3.sharing.service.InvitationService;

/**
 * The shared resources received from the sharing service, by resource id, and the listeners told
 * when they change.
 */
public enum ResourceCache {
	INSTANCE;

	private final Map<String, Connection2> resources = new ConcurrentHashMap<>();
	private final Set<CacheUpdateListener<Connection2>> listeners = new CopyOnWriteArraySet<>();

	/** The cached resource with the given id; null when it is not cached (or the id is null). */
	public Connection2 getResource(String resourceKey) {
		return resourceKey == null ? null : resources.get(resourceKey);
	}

	/**
	 * The cached form of the resource with its content; null when the resource is not cached or
	 * its content has not been received.
	 */
	public Connection2 ensureResourceContentIsCached(SharedItem resource) {
		if (resource == null || resource.getMetadata() == null) {
			return null;
		}
		Connection2 cached = getResource(resource.getMetadata().getId());
		return cached == null || cached.getResourceChoice() == null ? null : cached;
	}

	/** The cached resources of the given type. */
	public List<Connection2> listResources(ConnectionType type) {
		return resources.values().stream().filter(r -> r.getResourceType() == type).collect(Collectors.toList());
	}

	/**
	 * Replaces the cached resources by those the sharing service keeps in the given folders, and
	 * tells the listeners which were received.
	 */
	public void loadResources(Collection<ShareTarget> folders) {
		Map<Connection2, ResourceChange> changes = new LinkedHashMap<>();
		Map<String, Connection2> loaded = new LinkedHashMap<>();
		for (ShareTarget folder : folders) {
			String folderId = folder.getObjectId().toHexString();
			for (Connection2 resource : InvitationService.listResources(folderId)) {
				resource.setSharedFolderId(folderId);
				loaded.put(resource.getObjectId().toHexString(), resource);
				changes.put(resource, ResourceChange.CHANGED);
			}
		}
		resources.putAll(loaded);
		resources.keySet().retainAll(loaded.keySet());
		if (!changes.isEmpty()) {
			listeners.forEach(listener -> listener.onCacheUpdated(changes));
		}
	}

	public void addCacheUpdatedListener(CacheUpdateListener<Connection2> listener) {
		listeners.add(listener);
	}

	public void removeCacheUpdatedListener(CacheUpdateListener<Connection2> listener) {
		listeners.remove(listener);
	}
}
