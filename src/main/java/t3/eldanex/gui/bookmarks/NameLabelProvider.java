/*
 * Supplies the text and icon for one column of a JFace tree viewer: a TreeNode shows its own name
 * and, when it has an icon key, the image looked up in the registry; any other element gets empty
 * text and no image.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import app.query.tree.TreeNode;
import t3.utils.gui.images.ImageRegistry;

/**
 * Name column of the bookmark tree: the node's name and icon.
 */
class NameLabelProvider extends ColumnLabelProvider {

    final BookmarkTreePanel owner;

    NameLabelProvider(BookmarkTreePanel owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return element instanceof TreeNode ? ((TreeNode) element).getName() : "";
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof TreeNode && ((TreeNode) element).getIcon() != null) {
            return ImageRegistry.getImage(((TreeNode) element).getIcon());
        }
        return null;
    }
}
