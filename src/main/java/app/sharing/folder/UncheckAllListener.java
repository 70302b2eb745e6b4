/*
 * Unchecks every node that is checked in the resource selection tree when the control is selected.
 */
package app.sharing.folder;

import java.util.ArrayList;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.reschema.CheckState;
import app.query.tree.TreeNode;

/**
 * Listener that unchecks all checked nodes.
 * 
 *
 */
class UncheckAllListener extends SelectionAdapter {
	final ResourceSelectionTree page;
	
	UncheckAllListener(ResourceSelectionTree page) {
		this.page = page;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// The loop runs over a copy, so it stays valid even if setCheckState changes the
		// collection that getCheckedElements returns.
		for (TreeNode node : new ArrayList<>(page.getCheckedElements())) {
			page.setCheckState(node, CheckState.UNCHECKED);
		}
	}
}
