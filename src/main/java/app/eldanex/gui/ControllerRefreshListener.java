/*
 * Refreshes the connection tree whenever its widget is selected, without reading anything from the
 * selection event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ControllerRefreshListener extends SelectionAdapter {

	final ConnectionTree controller;

	ControllerRefreshListener(ConnectionTree controller) {
		super();
		this.controller = controller;
	}

	public void widgetSelected(final SelectionEvent e) {
		controller.refresh();
	}
}
