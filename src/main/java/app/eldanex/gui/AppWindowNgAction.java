/*
 * Selection listener that, on any selection, asks the app window held by the given ConnectionTree
 * to show its guide.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowNgAction extends SelectionAdapter {
	AppWindowNgAction (final ConnectionTree controller) {
		this.controller = controller;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// The window is read from the controller at event time, not stored at construction.
		controller.appWindow.showGuide();
	}


	final ConnectionTree controller;
}
