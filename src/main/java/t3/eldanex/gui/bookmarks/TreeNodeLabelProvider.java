/*
 * Supplies the tree viewer's text and icon for each element: a `TreeNode`'s name and its icon
 * looked up in the image registry.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import app.query.tree.TreeNode;
import t3.utils.gui.images.ImageRegistry;

class TreeNodeLabelProvider extends ColumnLabelProvider {
	final BookmarkTreePanel explorer;

	TreeNodeLabelProvider(BookmarkTreePanel owner) {
		explorer = owner;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof TreeNode) {
			return ((TreeNode) element).getName();
		}
		// Elements that are not `TreeNode`s get null text and a null image.
		return null;
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof TreeNode) {
			return ImageRegistry.getImage(((TreeNode) element).getIcon());
		}
		return null;
	}
}
