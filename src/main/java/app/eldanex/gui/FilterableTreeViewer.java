package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.viewers.FilterableLeaf;
import t3.utils.viewers.FilterableNode;
import t3.utils.viewers.TreeViewerBase;

/**
 * Tree viewer that installs a TreeSortComparator on itself from every constructor and lets node
 * and leaf data decide item visibility.
 */
public class FilterableTreeViewer extends TreeViewerBase {

	public FilterableTreeViewer(Composite parent) {
		super(parent);
		configureComparator();
	}

	public FilterableTreeViewer(Composite parent, int style) {
		super(parent, style);
		configureComparator();
	}

	public FilterableTreeViewer(Tree tree) {
		super(tree);
		configureComparator();
	}

	private void configureComparator() {
		// All three constructors call this after super, so each instance sorts with a comparator
		// bound to this viewer.
		setComparator(new TreeSortComparator(this));
	}

	@Override
	public boolean isItemVisible(TreeItem item) {
		// FilterableNode and FilterableLeaf data report their own visibility; items whose data is
		// another type, or null, fall back to the base viewer's rule.
		final Object data = item.getData();
		if (data instanceof FilterableNode) {
			return ((FilterableNode) data).isVisible();
		} else if (data instanceof FilterableLeaf) {
			return ((FilterableLeaf) data).isVisible();
		}
		return super.isItemVisible(item);
	}

}
