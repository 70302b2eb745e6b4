/*
 * Opens the section for the item currently selected in the connection tree, tagging the request
 * with the source "connectionTree".
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenConnectionTreeListener extends SelectionAdapter {
	final ControllerHost host;
	
	OpenConnectionTreeListener(ControllerHost host) {
		this.host = host;
	}
	
	public void widgetSelected(SelectionEvent e) {
		host.openSection(host.appWindow.getConnectionTree().getSelectedItem(),"connectionTree");
	}
}
