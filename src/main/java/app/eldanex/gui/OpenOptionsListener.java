/*
 * Opens the options view of the panel's app window whenever the bound widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenOptionsListener extends SelectionAdapter {

	final MainController panel;

	OpenOptionsListener(MainController aPanel) {
		panel = aPanel;
	}

	public void widgetSelected(SelectionEvent evt) {
		panel.appWindow.showOptions();
	}
}
