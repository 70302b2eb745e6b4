package t3.utils.viewers;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Tree viewer whose subclasses decide per item whether it is shown.
 */
public class TreeViewerBase extends TreeViewer {

	public TreeViewerBase(Composite parent) {
		super(parent);
	}

	public TreeViewerBase(Composite parent, int style) {
		super(parent, style);
	}

	public TreeViewerBase(Tree tree) {
		super(tree);
	}

	/**
	 * Every item is shown unless a subclass says otherwise.
	 */
	public boolean isItemVisible(TreeItem item) {
		return true;
	}
}
