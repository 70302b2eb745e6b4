/*
 * Calls refresh on the controller host each time the widget is selected, passing no event details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HostRefreshListener extends SelectionAdapter {
	final ControllerHost host;
	
	HostRefreshListener(ControllerHost host) {
		this.host = host;
	}
	
	public void widgetSelected(SelectionEvent e) {
		host.refresh();
	}
}
