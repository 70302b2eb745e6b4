/*
 * Disconnects the connection tree whenever its widget is selected; event details are ignored, so
 * every selection source triggers the same call.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ControllerDisconnectListener extends SelectionAdapter {

	final ConnectionTree controller;

	ControllerDisconnectListener(ConnectionTree controller) {
		super();
		this.controller = controller;
	}

	public void widgetSelected(final SelectionEvent e) {
		controller.disconnect();
	}
}
