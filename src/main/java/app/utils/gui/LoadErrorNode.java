package app.utils.gui;

import org.eclipse.swt.graphics.Image;

/**
 * Stands in for the children of its parent when their load failed, showing the cause.
 */
class LoadErrorNode extends LazyTreeNode {

    final Throwable cause;

    LoadErrorNode(LazyTreeNode parent, Throwable cause) {
        super(parent);
        this.cause = cause;
    }

    @Override
    public String getText() {
        return "Failed to load: " + (cause == null || cause.getMessage() == null ? String.valueOf(cause) : cause.getMessage());
    }

    @Override
    public Image getImage() {
        return null;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isExpandable() {
        return false;
    }
}
