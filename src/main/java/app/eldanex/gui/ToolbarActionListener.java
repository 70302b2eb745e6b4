/*
 * Refreshes the window's toolbar actions each time the attached widget is selected, ignoring the
 * event itself.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarActionListener extends SelectionAdapter {
	final ViewHost controller;
	
	ToolbarActionListener(ViewHost controller) {
		this.controller = controller;
	}
	public void widgetSelected(SelectionEvent e) {
		controller.appWindow.getToolbarActions().refresh();
	}		
}
