/*
 * A JFace tree viewer that tells the owning panel's tree model about each expand or collapse of an
 * item whose data is a `TreeNode`, then runs the standard viewer handling.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import app.query.tree.TreeNode;

class ExpandTrackingTreeViewer2 extends TreeViewer {
	final BookmarkTreePanel explorer;

	ExpandTrackingTreeViewer2(BookmarkTreePanel owner, Tree parent) {
		super(parent);
		explorer = owner;
	}

	@Override
	protected void handleTreeExpand(TreeEvent event) {
		Widget w = event.item;
		if (w instanceof TreeItem) {
			Object data = ((TreeItem) w).getData();
			if (data instanceof TreeNode) {
				TreeNode node = (TreeNode) data;
				// The model is notified before `super`, so it sees the expansion before the viewer
				// populates the children; items without `TreeNode` data pass straight through.
				explorer.treeModel.notifyExpanded(node);
			}
		}
		super.handleTreeExpand(event);
	}

	@Override
	protected void handleTreeCollapse(TreeEvent event) {
		Widget w = event.item;
		if (w instanceof TreeItem) {
			Object data = ((TreeItem) w).getData();
			if (data instanceof TreeNode) {
				TreeNode node = (TreeNode) data;
				explorer.treeModel.notifyCollapsed(node);
			}
		}
		super.handleTreeCollapse(event);
	}
}
