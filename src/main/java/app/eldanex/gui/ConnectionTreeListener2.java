/*
 * Handles a selection by asking the host window to focus the view named "connectionTree"; the
 * event's own details are not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionTreeListener2 extends SelectionAdapter {
    
    final ControllerHost mainWindow;

    ConnectionTreeListener2(ControllerHost window) {
        mainWindow = window;
    }

    public void widgetSelected(SelectionEvent evt) {
        mainWindow.focusView("connectionTree");
    }
}
