/*
 * A selection listener: on each selection it opens the results view through the host's app window.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResultsSection extends SelectionAdapter {

    final ControllerHost mainWindow;

    ResultsSection(ControllerHost window) {
        mainWindow = window;
    }

    public void widgetSelected(SelectionEvent evt) {
        mainWindow.appWindow.openResults();
    }
}
