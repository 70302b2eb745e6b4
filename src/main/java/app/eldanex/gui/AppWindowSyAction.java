/*
 * Selection listener that calls synchronize on the given ConnectionTree each time its widget is
 * selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowSyAction extends SelectionAdapter {
	AppWindowSyAction (final ConnectionTree controller) {
		this.controller = controller;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// The event carries no data used here; every selection triggers a full call.
		controller.synchronize();
	}
	
	final ConnectionTree controller;
}
