/*
 * Forwards each selection to showHistory on the host's app window; the only state kept is the host
 * reference.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Show history
 */
class ShowHistoryListener2 extends SelectionAdapter {
    
    final ControllerHost mainWindow;

    ShowHistoryListener2(ControllerHost window) {
        mainWindow = window;
    }

    public void widgetSelected(SelectionEvent evt) {
        mainWindow.appWindow.showHistory();
    }
}
