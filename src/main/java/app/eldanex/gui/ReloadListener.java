/*
 * Calls the host window's reload on each selection, without looking at the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadListener extends SelectionAdapter {

	final ControllerHost mainWindow;

	ReloadListener(ControllerHost window) {
        mainWindow = window;
    }

	public void widgetSelected(SelectionEvent evt) {
		mainWindow.reload();
	}
}
