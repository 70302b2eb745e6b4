package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ControllerWindowListener extends SelectionAdapter {

	final MainController2 controller;

	ControllerWindowListener(MainController2 controller) {
		super();
		this.controller = controller;
	}

	/**
	 * Brings up the controller's application window. The event itself is not read.
	 */
	public void widgetSelected(final SelectionEvent e) {
		controller.appWindow.restoreWindow();
	}
}
