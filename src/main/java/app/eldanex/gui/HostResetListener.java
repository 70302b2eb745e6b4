/*
 * Calls reset on the controller host on each selection of the widget it is attached to.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HostResetListener extends SelectionAdapter {
	final ControllerHost host;
	
	HostResetListener(ControllerHost host) {
		this.host = host;
	}
	
	public void widgetSelected(SelectionEvent e) {
		host.reset();
	}
}
