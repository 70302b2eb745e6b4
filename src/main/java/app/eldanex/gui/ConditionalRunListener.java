/*
 * Runs the given action on selection only when the application window has a current connection;
 * without one, the click is ignored.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConditionalRunListener extends SelectionAdapter {
	final ControllerHost host;
	final Runnable action;
	
	ConditionalRunListener(ControllerHost host,Runnable action) {
		this.host = host;
		this.action = action;
	}
	
	public void widgetSelected(SelectionEvent e) {
		if (null!=host.appWindow.getCurrentConnection()) action.run();
	}
}
