/*
 * Calls save on the window's toolbar actions each time the attached widget is selected, ignoring
 * the event details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarSaveListener extends SelectionAdapter {
	final ViewHost controller;
	
	ToolbarSaveListener(ViewHost controller) {
		this.controller = controller;
	}
	public void widgetSelected(SelectionEvent e) {
		controller.appWindow.getToolbarActions().save();
	}		
}
