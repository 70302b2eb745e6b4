/*
 * Passes each selection straight to the host window's showConsole, which does all the work; the
 * listener holds nothing else.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Show console
 */
class ShowConsoleListener extends SelectionAdapter {

	final ControllerHost mainWindow;

	ShowConsoleListener(ControllerHost window) {
		mainWindow = window;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		mainWindow.showConsole();
	}
}
