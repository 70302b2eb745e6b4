/*
 * Restores the application window reached through the connection tree's appWindow field whenever
 * its widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ControllerWindowListener extends SelectionAdapter {

	final ConnectionTree controller;

	ControllerWindowListener(ConnectionTree controller) {
		super();
		this.controller = controller;
	}

	public void widgetSelected(final SelectionEvent e) {
		controller.appWindow.restoreWindow();
	}
}
