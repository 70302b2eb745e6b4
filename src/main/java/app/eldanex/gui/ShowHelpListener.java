/*
 * Opens help through the host's app window on every selection of the bound widget.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowHelpListener extends SelectionAdapter {
    final ControllerHost mainWindow;

    ShowHelpListener(ControllerHost window) {
        mainWindow = window;
    }

    public void widgetSelected(SelectionEvent evt) {
        mainWindow.appWindow.openHelp();
    }
}
