/*
 * Unchecks, on selection, each direct child of the owner panel's root through its field checker;
 * each child is cast to DocNode, so any other child type throws.
 */
package t3.eldanex.gui.changetype;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.document.DocNode;

class DeselectAllListener extends SelectionAdapter {
	final FieldTreePanel owner;

	DeselectAllListener(FieldTreePanel host) {
		this.owner = host;
	}

	/**
	 * Unchecks every field.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		for (Object child : owner.root.getChildren()) {
			owner.fieldChecker.setChecked((DocNode) child, false);
		}
	}
}
