package t3.eldanex.gui.changetype;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

class SectionExpansionListener implements ITreeViewerListener {
	final FieldTreePanel owner;

	SectionExpansionListener(FieldTreePanel host) {
		this.owner = host;
	}

	/**
	 * The items of an expanded field are made only now, so the recorded check states are shown
	 * on them again.
	 */
	@Override
	public void treeExpanded(TreeExpansionEvent event) {
		event.getTreeViewer().getControl().getDisplay().asyncExec(owner.fieldChecker::refreshAll);
	}

	/** Collapsing keeps the items, with their check states. */
	@Override
	public void treeCollapsed(TreeExpansionEvent event) {
		owner.fieldChecker.refreshItem(event.getElement());
	}
}
