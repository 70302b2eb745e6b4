/*
 * Asks the host window to refresh whenever the bound widget is selected; the event's details are
 * ignored.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
    
    final ControllerHost mainWindow;

    RefreshSelectionListener(ControllerHost window) {
        mainWindow = window;
    }

    public void widgetSelected(SelectionEvent evt) {
        mainWindow.refresh();
    }
}
