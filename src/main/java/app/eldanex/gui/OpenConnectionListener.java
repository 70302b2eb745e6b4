/*
 * Opens the server description captured at construction through the application window each time
 * the widget is selected, so one listener is made per connection entry.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.model.ServerDescription;

class OpenConnectionListener extends SelectionAdapter {
	final ControllerHost host;
	final ServerDescription connection;
	
	OpenConnectionListener(ControllerHost host,ServerDescription connection) {
		this.host = host;
		this.connection = connection;
	}
	
	public void widgetSelected(SelectionEvent e) {
		host.appWindow.openConnection(connection);
	}
}
