package t3.utils.widgets;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Expands or collapses tree nodes together with everything below them.
 */
public final class TreeExpansionHelper {

	private TreeExpansionHelper() {
	}

	/**
	 * @param selectionOnly whether only the selected nodes are expanded, rather than the whole tree
	 */
	public static void expandRecursively(AbstractTreeViewer viewer, boolean selectionOnly) {
		if (!selectionOnly) {
			viewer.expandAll();
			return;
		}
		for (Object element : ((IStructuredSelection) viewer.getSelection()).toList()) {
			viewer.expandToLevel(element, AbstractTreeViewer.ALL_LEVELS);
		}
	}

	/**
	 * @param selectionOnly whether only the selected nodes are collapsed, rather than the whole tree
	 */
	public static void collapseRecursively(AbstractTreeViewer viewer, boolean selectionOnly) {
		if (!selectionOnly) {
			viewer.collapseAll();
			return;
		}
		for (Object element : ((IStructuredSelection) viewer.getSelection()).toList()) {
			viewer.collapseToLevel(element, AbstractTreeViewer.ALL_LEVELS);
		}
	}
}
