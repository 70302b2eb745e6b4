/*
 * Calls stop on the connection tree whenever its widget is selected, regardless of the selection
 * event's contents.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ControllerStopListener extends SelectionAdapter {

	final ConnectionTree controller;

	ControllerStopListener(ConnectionTree controller) {
		super();
		this.controller = controller;
	}

	public void widgetSelected(final SelectionEvent e) {
		controller.stop();
	}
}
