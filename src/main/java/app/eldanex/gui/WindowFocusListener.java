/*
 * Calls the host window's onWindowFocus each time the bound control gains focus.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class WindowFocusListener extends FocusAdapter {

	final ControllerHost mainWindow;

	WindowFocusListener(ControllerHost window) {
		mainWindow = window;
	}

	@Override
	public void focusGained(FocusEvent evt) {
		mainWindow.onWindowFocus();
	}
}
