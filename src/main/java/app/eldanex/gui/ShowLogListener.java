/*
 * On each selection, calls the host window's showLog; the event is not examined.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowLogListener extends SelectionAdapter {

	final ControllerHost mainWindow;

	ShowLogListener(ControllerHost window) {
        mainWindow = window;
    }

	public void widgetSelected(SelectionEvent evt) {
		mainWindow.showLog();
	}
}
