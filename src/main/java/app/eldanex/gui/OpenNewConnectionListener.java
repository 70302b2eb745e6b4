/*
 * Asks the application window to start a new connection on each selection of the attached widget.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenNewConnectionListener extends SelectionAdapter {
	final ControllerHost host;
	
	OpenNewConnectionListener(ControllerHost host) {
		this.host = host;
	}
	
	public void widgetSelected(SelectionEvent e) {
		host.appWindow.openNewConnection();
	}
}
