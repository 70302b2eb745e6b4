package app.query.tree;

import java.util.concurrent.CompletableFuture;

import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.history.FolderItem;
import t3.eldanex.gui.history.SourceRegistry;
import t3.eldanex.gui.intellishell.IntelliShellBookmarkType;
import app.share.ui.SharedItem;
import app.utils.ItemNames;
import t3.utils.collectionview.QueryBookmarkType;

/**
 * Resource node that lazily resolves the saved query (history item) for a resource entry.
 *
 * <p>The loaded {@link AbstractHistoryItem} gets the identifier of its owning folder when it has
 * none yet.</p>
 */
public class SavedQueryNode extends ResourceSection {

	/** Wrap an already-loaded resource. */
	public SavedQueryNode(SharedItem resource, TreeNode parent) {
		super(resource, null, parent);
	}

	/** Wrap a resource key so the node can resolve the resource lazily from the cache. */
	public SavedQueryNode(String resourceKey, TreeNode parent) {
		super(null, resourceKey, parent);
	}

	@SuppressWarnings("unchecked")
	public CompletableFuture<AbstractHistoryItem> loadContent() {
		// The unchecked cast holds only while loadContentAsync completes with an
		// AbstractHistoryItem.
		return (CompletableFuture<AbstractHistoryItem>) loadContentAsync();
	}

	@Override
	public CompletableFuture<?> loadContentAsync() {
		return super.loadContentAsync().thenApply(item -> {
			// Content of any other type fails here with a ClassCastException and completes the
			// future exceptionally.
			AbstractHistoryItem bookmark = (AbstractHistoryItem) item;
			// assign the owning folder when the bookmark has none
			if (bookmark != null && bookmark.getParentId() == null) {
				if (isPersonal()) {
					bookmark.setParentId(SourceRegistry.getRootId());
				}
				else {
					// Shared-scope nodes require the owner folder to be a FolderNode; personal
					// nodes attach to the registry root instead.
					FolderItem ref = SourceRegistry.getOrRegisterNode(((FolderNode) getOwnerFolder()).getFolder());
					bookmark.setParentId(ref.getId());
				}
			}
			// Missing content becomes an empty QueryBookmarkType, so this future never completes
			// with null.
			return bookmark == null ? new QueryBookmarkType("{}") : bookmark;
		});
	}

	public ItemNames getTypeIcon() {
		if (getResource() == null) {
			return AbstractHistoryItem.typeName();
		}

		// The IntelliShell type is checked before the folder type; any unmatched or unknown type
		// falls back to the history item name.
		if (IntelliShellBookmarkType.getType().equals(getResource().getMetadata().getQueryType())) {
			return IntelliShellBookmarkType.typeName();
		}

		if (FolderItem.getFolderType().equals(getResource().getMetadata().getQueryType())) {
			return FolderItem.typeName();
		}

		return AbstractHistoryItem.typeName();
	}
}
