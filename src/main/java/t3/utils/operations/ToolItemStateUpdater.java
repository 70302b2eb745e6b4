/*
 * Recomputes the reveal, status, cancel and clear tool items from the window's selected operation
 * each time the operations view reports a selection. The panel constructor creates it with the
 * same tool items that the panel's change listener disables.
 */
package t3.utils.operations;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.utils.operations.Operation;
import t3.utils.widgets.SwtUtils;

class ToolItemStateUpdater extends SelectionAdapter {

    final org.eclipse.swt.widgets.ToolItem revealButton;
    final org.eclipse.swt.widgets.ToolItem statusButton;
    final org.eclipse.swt.widgets.ToolItem cancelButton;
    final org.eclipse.swt.widgets.ToolItem clearButton;
    final AppWindow appWindow;
    final OperationsPanel operationsPanel;

    ToolItemStateUpdater(OperationsPanel operationsPanel, org.eclipse.swt.widgets.ToolItem revealButton, org.eclipse.swt.widgets.ToolItem statusButton,
                         org.eclipse.swt.widgets.ToolItem cancelButton, org.eclipse.swt.widgets.ToolItem clearButton,
                         AppWindow appWindow) {
        super();
        this.operationsPanel = operationsPanel;
        this.revealButton = revealButton;
        this.statusButton = statusButton;
        this.cancelButton = cancelButton;
        this.clearButton = clearButton;
        this.appWindow = appWindow;
    }

    @Override
    public void widgetSelected(final org.eclipse.swt.events.SelectionEvent event) {
        // Stops if any of the four items is already disposed, so no item is updated partially.
        if(SwtUtils.anyDisposed(revealButton, statusButton, cancelButton, clearButton)) {
            return;
        }
        /* Update tool item states */
        appWindow.getSelectedOperation().ifPresent((Consumer<Operation>) operation -> {
            revealButton.setEnabled(operation.getLocation() != null);
            statusButton.setEnabled(operationsPanel.isOperationAllowed(operation));
            // For example, a finished operation with a location enables reveal and clear but
            // disables cancel.
            cancelButton.setEnabled(!operation.isFinished());
            clearButton.setEnabled(true);
        });
    }
}
