package app.eldanex.gui;

import org.eclipse.jface.viewers.ViewerComparator;

import t3.utils.viewers.FilterableNode;

/**
 * Sorts a filterable tree: nodes before leaves, each by its label.
 */
class TreeSortComparator extends ViewerComparator {

	TreeSortComparator(FilterableTreeViewer viewer) {
	}

	@Override
	public int category(Object element) {
		return element instanceof FilterableNode ? 0 : 1;
	}
}
