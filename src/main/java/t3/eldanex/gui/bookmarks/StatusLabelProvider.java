package t3.eldanex.gui.bookmarks;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import app.query.tree.TreeNode;

/**
 * Status column of the bookmark tree where the status icons are not painted over the tree (Linux):
 * the lock or ready icon of a saved query as the cell image.
 */
class StatusLabelProvider extends ColumnLabelProvider {

    final BookmarkTreePanel owner;

    StatusLabelProvider(BookmarkTreePanel owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return "";
    }

    @Override
    public Image getImage(Object element) {
        return element instanceof TreeNode ? owner.getStatusImage((TreeNode) element) : null;
    }
}
