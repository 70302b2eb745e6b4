/*
 * Selection listener that asks the app window held by the given ConnectionTree to restore its
 * window on each selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowWindowAction extends SelectionAdapter {
	ShowWindowAction (final ConnectionTree controller) {
		this.controller = controller;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// The window is read from the controller at event time, not at construction.
		controller.appWindow.restoreWindow();
	}


	final ConnectionTree controller;
}
