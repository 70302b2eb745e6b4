/*
 * Forwards every selection event to the ConnectionTree it was built with by calling that tree's
 * performAction.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter {
	final ConnectionTree panel;

	ActionSelectionListener(ConnectionTree panel) {
		super();
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.performAction();
	}
}
