/*
 * Selection listener that forwards every widget selection to its ActionTarget's performAction,
 * ignoring the event details.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionAdapter extends SelectionAdapter {
	final ActionTarget owner;

	ActionSelectionAdapter(ActionTarget owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		owner.performAction();
	}
}
