/*
 * Handles a selection event by marking each direct child of the panel's root as checked through
 * the panel's fieldChecker.
 */
package t3.eldanex.gui.changetype;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.document.DocNode;

class SelectAllListener extends SelectionAdapter {
	final FieldTreePanel owner;

	SelectAllListener(FieldTreePanel host) {
		this.owner = host;
	}

	/**
	 * Checks every top-level field, and with it all fields below.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		for (Object child : owner.root.getChildren()) {
			// Each child must be a DocNode, or the cast throws.
			owner.fieldChecker.setChecked((DocNode) child, true);
		}
	}
}
