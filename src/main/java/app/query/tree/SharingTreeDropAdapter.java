package app.query.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;

import t3.eldanex.gui.bookmarks.SelectionTracker;
import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.history.FolderItem;
import t3.eldanex.gui.history.SourceRegistry;

/**
 * Drop target of the sharing tree: moves the saved queries dragged from this tree into the folder
 * they are dropped on (the connections root, a shared folder or a query folder the user may
 * change), saves them and selects them again.
 */
class SharingTreeDropAdapter extends ViewerDropAdapter {

	final TreeDragDropHandler handler;

	SharingTreeDropAdapter(TreeDragDropHandler handler, TreeViewer tree) {
		super(tree);
		this.handler = handler;
	}

	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		return TextTransfer.getInstance().isSupportedType(transferType)
				&& target instanceof TreeNode
				&& destinationOf((TreeNode) target) != null
				&& !((TreeNode) target).isReadOnly();
	}

	@Override
	public boolean performDrop(Object data) {
		String marker = handler.prefix + TreeDragDropHandler.SEPARATOR;
		if (!(data instanceof String) || !((String) data).startsWith(marker) || !(getCurrentTarget() instanceof TreeNode)) {
			return false;
		}
		UUID destination = destinationOf((TreeNode) getCurrentTarget());
		if (destination == null) {
			return false;
		}
		SelectionTracker tracker = (SelectionTracker) handler.tree.getContentProvider();
		List<String> moved = new ArrayList<>();
		for (String key : ((String) data).substring(marker.length()).split(TreeDragDropHandler.SEPARATOR)) {
			AbstractHistoryItem item = key.isEmpty() ? null : SourceRegistry.findAnyResource(UUID.fromString(key));
			if (item == null || destination.equals(item.getId())) {
				continue;
			}
			AbstractHistoryItem movedItem = (AbstractHistoryItem) item.copy();
			movedItem.setParentId(destination);
			item.getResource().updateResource(item, movedItem);
			moved.add(key);
		}
		handler.moveItems(tracker, false, moved);
		return !moved.isEmpty();
	}

	/** The folder a drop on the node goes into; null where nothing can be dropped. */
	private static UUID destinationOf(TreeNode target) {
		if (target instanceof QueryNode) {
			FolderItem folder = TreeDragDropHandler.resolveResourceType((QueryNode) target);
			return folder == null ? null : folder.getId();
		}
		if (target instanceof SavedQueryNode && target.isFolder() && ((SavedQueryNode) target).getResource() != null) {
			return UUID.fromString(((SavedQueryNode) target).getMetadata().getId());
		}
		return null;
	}
}
