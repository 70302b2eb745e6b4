package t3.sharing.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import app.sharing.ShareTarget;
import t3.sharing.service.InvitationService;

/**
 * The shared folders that the signed-in user belongs to, by folder id, and the listeners told
 * when they change.
 */
public enum FolderCache {
	INSTANCE;

	private final Map<String, ShareTarget> folders = new ConcurrentHashMap<>();
	private final Set<CacheUpdateListener<ShareTarget>> listeners = new CopyOnWriteArraySet<>();
	private volatile boolean outdated = true;

	/** The folder with the given id; null when the user has no such folder. */
	public ShareTarget getSharedFolder(String folderId) {
		return folderId == null ? null : folders.get(folderId);
	}

	/**
	 * The folder whose tree node has the given id: a shared folder's node id is the name-based
	 * UUID of the folder's object id (as SourceRegistry and InvitationManager build it).
	 */
	public ShareTarget getSharedFolder(UUID folderId) {
		if (folderId == null) {
			return null;
		}
		for (ShareTarget folder : folders.values()) {
			if (folder.getObjectId() != null
					&& folderId.equals(UUID.nameUUIDFromBytes(folder.getObjectId().toByteArray()))) {
				return folder;
			}
		}
		return null;
	}

	/** Makes the next {@link #getSharedFolders()} ask the sharing service again. */
	public void setCacheOutdated() {
		outdated = true;
	}

	/**
	 * The user's shared folders. When the cache is outdated they are fetched from the sharing
	 * service first with their resources (see ResourceCache), and the listeners are told which
	 * folders changed or are gone.
	 */
	public synchronized Collection<ShareTarget> getSharedFolders() {
		if (outdated) {
			outdated = false;
			Map<String, ShareTarget> fetched = new LinkedHashMap<>();
			InvitationService.listFolders().forEach(folder -> fetched.put(folder.getObjectId().toHexString(), folder));
			ResourceCache.INSTANCE.loadResources(fetched.values());
			Map<ShareTarget, ResourceChange> changes = new LinkedHashMap<>();
			folders.forEach((id, folder) -> {
				if (!fetched.containsKey(id)) {
					changes.put(folder, ResourceChange.DELETED);
				}
			});
			fetched.forEach((id, folder) -> {
				if (!folder.equals(folders.get(id))) {
					changes.put(folder, ResourceChange.CHANGED);
				}
			});
			folders.clear();
			folders.putAll(fetched);
			if (!changes.isEmpty()) {
				listeners.forEach(listener -> listener.onCacheUpdated(changes));
			}
		}
		return new ArrayList<>(folders.values());
	}

	public void addCacheUpdatedListener(CacheUpdateListener<ShareTarget> listener) {
		listeners.add(listener);
	}

	public void removeCacheUpdatedListener(CacheUpdateListener<ShareTarget> listener) {
		listeners.remove(listener);
	}
}
