package app.utils.gui;

import org.eclipse.swt.graphics.Image;

/**
 * A node of a lazily loaded tree (see {@link LazyTreeContentProvider}): a loaded entry, or the
 * placeholder shown while the children of its parent load or after their load failed. Each node
 * knows its parent; the root's parent is null.
 */
public abstract class NotificationType {

    final NotificationType parent;

    protected NotificationType(NotificationType parent) {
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
