package t3.eldanex.gui.bookmarks;

import org.eclipse.jface.viewers.TreeViewer;

import app.query.tree.TreeNode;

/**
 * Keeps the expansion state of a sharing tree: told when the user expands or collapses a node, it
 * remembers the expanded nodes and puts the tree back into that state.
 */
public interface TreeDecorator {

    void onExpanded(TreeNode node);

    void onCollapsed(TreeNode node);

    /** Takes the expansion state from the viewer as it is now. */
    void update(TreeViewer viewer);

    /**
     * Expands again the remembered nodes below a node whose children were rebuilt; with force, the
     * node itself is expanded as well.
     */
    void refresh(TreeNode node, boolean force);

    /** Puts the remembered expansion state into the viewer. */
    void decorate(TreeViewer viewer);
}
