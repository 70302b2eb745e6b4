package app.query.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import t3.sharing.AppContext;
import app.sharing.ConnectionType;
import app.sharing.QuickShareRequest;
import app.sharing.ResourcePositionCache;
import app.sharing.Connection2;
import t3.sharing.cache.ResourceCache;
import app.share.ui.InvitationManager;
import app.share.ui.SharedItem;
import app.utils.connman.ModifiedDate;
import t3.utils.gui.images.IconName;

/**
 * Encapsulates any persisted resource exposed in the sharing tree (folder or leaf).
 * <p>The node either holds the resource itself or a key to look it up in the {@link ResourceCache},
 * and loads the resource content lazily. It also determines whether the resource is read-only
 * based on the hierarchy position.</p>
 */
public class ResourceSection extends TreeNode {

	/** Identifier used when no resource object has been supplied. */
	private final String resourceKey;
	/** Optional concrete resource instance when resource was already resolved. */
	private final SharedItem resource;
	/**
	 * Set once at construction; stays null if the resource was not resolvable then, and equals and
	 * hashCode depend on it.
	 */
	private final String key;

	/**
	 * Keyed by resource; rebuilt wholesale on each refresh.
	 */
	protected final Map<SharedItem, TreeNode> children = new LinkedHashMap<>();

	/**
	 * Creates a node backed by a {@link SharedItem} or by the key to look it up.
	 */

    public ResourceSection(SharedItem resource, String resourceKey, TreeNode parent) {
		super(parent);
		this.resource = resource;
		this.resourceKey = resourceKey;
		
		// Resolving with reload true keeps a cache miss during construction from refreshing the
		// parent, which may itself be building its children.
		this.key = Optional.ofNullable(findResource(true))
		.map(SharedItem::getMetadata)
		.map(AppContext::getId)
		.orElse(null);		
	}

	public String getKey() {
		return key;
	}

	public SharedItem getResource() {
		return findResource(false);
	}
	protected SharedItem findResource(boolean reload) {
		if(resource == null) {			
			Connection2 cachedResource = ResourceCache.INSTANCE.getResource(resourceKey);
			// A cache miss asks the parent to refresh but still returns null for this call; a node
			// without a parent simply gets null.
			if(cachedResource == null && !reload && getParent() != null) {
				getParent().refresh();
			}
			return cachedResource;
		}
		return resource;
	}

	/**
	 * Loads the downloadable content referenced by the resource on a background thread.
	 */

    public CompletableFuture<?> loadContentAsync() {
        SharedItem resource = getResource();

        if (resource == null) {
			return CompletableFuture.completedFuture(null);
		}

        // Content that is already present is returned immediately without background work.
        if (resource.getResourceChoice() != null) {
            return CompletableFuture.completedFuture(resource.getResourceChoice());
		}

		// Caching runs off the calling thread; a failed cache lookup completes with null.
		return CompletableFuture.supplyAsync(() -> {
			SharedItem cachedResource = ResourceCache.INSTANCE.ensureResourceContentIsCached(resource);
			if (cachedResource == null) {
				return null;
			}
			return cachedResource.getResourceChoice();
		});
	}

	@Override
	public boolean isReadOnly() {
        AbstractContainerSection ownerFolder = findFolderAncestor();
        // A node with no container ancestor counts as read-only.
        return ownerFolder == null || ownerFolder.isReadOnly();
	}

	/**
	 * Returns {@code true} when the resource represents a Quick Share invitation.
	 */

    public boolean isQuickShare() {
        // Only a directly supplied resource is checked, so nodes created from a key always report
        // false here, as do the share actions below.
        return resource instanceof QuickShareRequest;
    }

	/**
	 * Accept the underlying Quick Share invitation.
	 */

    public void acceptShare() {

        if (resource instanceof QuickShareRequest request) {
            InvitationManager.INSTANCE.acceptQuickShare(request);
		}
	}

	/**
	 * Decline the underlying Quick Share invitation.
	 */

    public void declineShare() {
        if (resource instanceof QuickShareRequest request) {
            InvitationManager.INSTANCE.declineQuickShare(request);
		}
    }

    public void showShareDetails() {
        if (resource instanceof QuickShareRequest request) {
            InvitationManager.INSTANCE.showQuickShareDetails(request);
        }
    }

	@Override
	public String getName() {
        SharedItem resource = getResource();

        if (resource == null) {
			return null;
		}
		
		return resource.getName();
	}

	@Override
	public boolean hasChildren() {
		return !children.isEmpty();
	}

	@Override
	public Collection<?> getChildren() {
    // Sorting happens on every call and returns a new list; the map itself keeps insertion order.
    return children.entrySet()
        .stream()
        .sorted(Map.Entry.comparingByKey(ResourcePositionCache.INSTANCE.getComparator()))
        .map(Map.Entry::getValue)
        .toList();
	}

	@Override
	public boolean isFolder() {
		return getMetadata().isFolder();
	}

	public AppContext getMetadata() {
		SharedItem resource = getResource();

		if (resource == null) {
			// Never returns null; a missing resource yields a fresh empty AppContext each call, so
			// changes to it are not kept.
			return new AppContext();
		}

		return resource.getMetadata();
	}

	public ModifiedDate getLastModified() {
		return ModifiedDate.of(getMetadata().getModified());
	}

	@Override
	public IconName getIcon() {
        SharedItem resource = getResource();
		return resource == null ? null : resource.getIcon();
	}

	public ConnectionType getResourceType() {
        SharedItem resource = getResource();
		return resource == null ? null : resource.getResourceType();
	}
	
	/**
	 * Searches the ancestor chain for the closest container section.
	 */

    private AbstractContainerSection findFolderAncestor() {
        // The nearest container parent wins; resource parents are climbed recursively, and any
        // other parent type ends the search with null.
        TreeNode parent = getParent();
        if (parent instanceof AbstractContainerSection) {
            return (AbstractContainerSection) parent;
        }

        parent = getParent();
        if (parent instanceof ResourceSection) {
            return ((ResourceSection) parent).findFolderAncestor();
        }
		return null;
	}

    @Override
    public void refresh() {
        AbstractContainerSection parent = findFolderAncestor();
        if (parent == null) {
            return;
        }
        children.clear();
        // Children are rebuilt from the container's view of resources owned by this node, then
        // refreshed recursively.
        children.putAll(parent.filterByOwner(this));
        children.values().forEach(TreeNode::refresh);
    }

    @Override
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		}
		if(o == null || getClass() != o.getClass()) {
			return false;
		}
        ResourceSection that = (ResourceSection) o;
		// Equality uses the key and exact class; two nodes of the same class whose keys are both
		// null compare equal.
		return Objects.equals(getKey(), that.getKey());
	}

	@Override
	public int hashCode() {
		// The class is hashed along with the key, consistent with equals rejecting other classes.
		return Objects.hash(getKey(), getClass());
	}
}
