/*
 * Runs the app window's host action whenever the widget is selected, reaching the window through
 * the main controller.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HostActionListener extends SelectionAdapter {
	final MainController host;

	HostActionListener(MainController host) {
		super();
		this.host = host;
	}

	public void widgetSelected(final SelectionEvent e) {
		this.host.appWindow.performHostAction();
	}
}
