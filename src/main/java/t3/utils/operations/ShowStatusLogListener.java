/*
 * Shows the status log of the currently selected operation through the window's operations view
 * when the status item is clicked; with no selection it does nothing.
 */
package t3.utils.operations;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import t3.utils.operations.Operation;

class ShowStatusLogListener extends SelectionAdapter {

    final AppWindow appWindow;
    final OperationsPanel operationsPanel;

    ShowStatusLogListener(OperationsPanel operationsPanel, AppWindow appWindow) {
        super();
        this.operationsPanel = operationsPanel;
        this.appWindow = appWindow;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // The status item is enabled only when isOperationAllowed approves the selected operation.
        appWindow.getSelectedOperation().ifPresent((Consumer<Operation>)operation -> appWindow.getOperationsView().showStatusLog(operation));
    }
}
