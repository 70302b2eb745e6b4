package app.query.tree;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

/**
 * Tells the panel's content provider when the user expands or collapses a node, so the expansion
 * state can be kept.
 */
class TreeExpansionHandler implements ITreeViewerListener {

	final QueryTreePanel panel;

	TreeExpansionHandler(QueryTreePanel panel) {
		this.panel = panel;
	}

	@Override
	public void treeExpanded(TreeExpansionEvent event) {
		if (event.getElement() instanceof TreeNode) {
			panel.contentProvider.notifyExpanded((TreeNode) event.getElement());
		}
	}

	@Override
	public void treeCollapsed(TreeExpansionEvent event) {
		if (event.getElement() instanceof TreeNode) {
			panel.contentProvider.notifyCollapsed((TreeNode) event.getElement());
		}
	}
}
