package app.utils.gui;

import org.eclipse.swt.graphics.Image;

/**
 * Stands in for the children of its parent while they load.
 */
class LoadingNode extends LazyTreeNode {

    LoadingNode(LazyTreeNode parent) {
        super(parent);
    }

    @Override
    public String getText() {
        return "Loading...";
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
