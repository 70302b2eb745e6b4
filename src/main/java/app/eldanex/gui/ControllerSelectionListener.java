/*
 * Opens whatever is currently selected in the connection tree when its widget is selected; the
 * event's own details are not consulted.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ControllerSelectionListener extends SelectionAdapter {

	final ConnectionTree controller;

	ControllerSelectionListener(ConnectionTree controller) {
		super();
		this.controller = controller;
	}

	public void widgetSelected(final SelectionEvent e) {
		controller.openSelected();
	}
}
