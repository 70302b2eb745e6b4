package app.utils.gui;

import org.eclipse.swt.graphics.Image;

/**
 * A node of a lazily loaded tree (see {@link LazyTreeContentProvider}): a loaded entry, or the
 * placeholder shown while the children of its parent load or after their load failed. Each node
 * knows its parent; the root's parent is null.
 */
public abstract class LazyTreeNode {

    final LazyTreeNode parent;

    protected LazyTreeNode(LazyTreeNode parent) {
        this.parent = parent;
    }

    public abstract String getText();

    public abstract Image getImage();

    public abstract boolean isSelectable();

    /**
     * Whether the node may have children; a loaded entry's children are only known once loaded.
     */
    public boolean isExpandable() {
        return true;
    }
}
