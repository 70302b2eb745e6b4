/*
 * Handles a click on the panel's cancel tool item by asking the window's task service to cancel
 * whichever operation is currently selected.
 */
package t3.utils.operations;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import t3.utils.operations.Operation;

class CancelSelectionListener extends SelectionAdapter {

    final AppWindow appWindow;
    final OperationsPanel operationsPanel;

    CancelSelectionListener(OperationsPanel operationsPanel, AppWindow appWindow) {
        super();
        this.operationsPanel = operationsPanel;
        this.appWindow = appWindow;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // Cancel operation
        appWindow.getSelectedOperation().ifPresent((Consumer<Operation>) operation -> {
            // With no selected operation the empty Optional skips this consumer, so a click does
            // nothing.
            appWindow.getTaskService().cancel(operation);
        });
    }
}
