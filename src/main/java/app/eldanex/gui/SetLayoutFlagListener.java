/*
 * Passes the folder's selected tab and the fixed value 512 to the folder's setLayoutFlag on every
 * selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SetLayoutFlagListener extends SelectionAdapter {
	final ViewHost controller;
	
	SetLayoutFlagListener(ViewHost controller) {
		this.controller = controller;
	}
	public void widgetSelected(SelectionEvent e) {
		controller.folder.setLayoutFlag(controller.folder.getSelectedTab(),512);
	}		
}
