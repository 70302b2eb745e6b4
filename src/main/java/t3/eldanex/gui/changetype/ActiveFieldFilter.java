package t3.eldanex.gui.changetype;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import app.utils.document.DocNode;

/**
 * Shows only the marked fields while the owner's
 * name filter is active
 */
class ActiveFieldFilter extends ViewerFilter {
	final FieldTreePanel owner;

	ActiveFieldFilter(FieldTreePanel host) {
		this.owner = host;
	}

	/**
	 * While the owner's filter is active, only nodes whose marked flag is set pass; otherwise
	 * every element is shown. Every element must be a DocNode.
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (this.owner.filterActive) {
			return ((DocNode) element).getMarked();
		} else {
			return true;
		}
	}
}
