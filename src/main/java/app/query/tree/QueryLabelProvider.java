package app.query.tree;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.images.ImageRegistry;

/**
 * Labels the nodes of the sharing tree with their name and icon.
 */
public class QueryLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		return element instanceof TreeNode ? ((TreeNode) element).getName() : String.valueOf(element);
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof TreeNode && ((TreeNode) element).getIcon() != null) {
			return ImageRegistry.get(((TreeNode) element).getIcon());
		}
		return null;
	}
}
