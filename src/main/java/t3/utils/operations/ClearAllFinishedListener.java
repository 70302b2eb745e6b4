/*
 * Handles a click by clearing the operations view of the given main window. The view is looked up
 * on the window anew at each click.
 */
package t3.utils.operations;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;

/**
 * Removes every finished operation from the window's operations view.
 */
class ClearAllFinishedListener extends SelectionAdapter {
    final OperationsPanel operationsPanel;
    final AppWindow appWindow;

    ClearAllFinishedListener(OperationsPanel operationsPanel, AppWindow appWindow) {
        super();
        this.operationsPanel = operationsPanel;
        this.appWindow = appWindow;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // Nothing here checks the operations first; what is kept is up to the view.
        appWindow.getOperationsView().clear();
    }
}
