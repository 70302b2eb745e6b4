/*
 * Asks the application window to show the panel identified as "shellMenu" on each selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenShellMenuListener extends SelectionAdapter {
	final ViewHost controller;
	
	OpenShellMenuListener(ViewHost controller) {
		this.controller = controller;
	}
	public void widgetSelected(SelectionEvent e) {
		controller.appWindow.showPanel("shellMenu");
	}		
}
