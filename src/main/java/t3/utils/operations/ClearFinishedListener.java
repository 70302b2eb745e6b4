/*
 * Handles a click on the main window's selected operation. A finished one is removed from the
 * operations view, and the four toolbar buttons are then disabled because the selection they act
 * on is gone. A running operation, or no selection, leaves the view and the buttons as they were.
 */
package t3.utils.operations;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.utils.widgets.SwtUtils;

/**
 * Removes the selected operation once it has finished. The selection goes with it, so the buttons
 * that act on a selection are disabled.
 */
class ClearFinishedListener extends SelectionAdapter {
    final OperationsPanel operationsPanel;
    final AppWindow appWindow;
    final ToolItem cancelButton;
    final ToolItem statusButton;
    final ToolItem revealButton;
    final ToolItem clearButton;

    ClearFinishedListener(OperationsPanel operationsPanel, AppWindow appWindow, ToolItem cancelButton,
                          ToolItem statusButton, ToolItem revealButton, ToolItem clearButton) {
        super();
        this.operationsPanel = operationsPanel;
        this.appWindow = appWindow;
        this.cancelButton = cancelButton;
        this.statusButton = statusButton;
        this.revealButton = revealButton;
        this.clearButton = clearButton;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // An empty selection makes ifPresent do nothing, so the buttons keep their current state.
        appWindow.getSelectedOperation().ifPresent((Consumer<Operation>) operation -> {
            // A running operation stays; only finished ones are removed.
            if(!operation.isFinished()) {
                return;
            }
            appWindow.getOperationsView().remove(operation);
            // SWT throws on a disposed widget, so all four buttons are checked first and none is
            // touched if any is disposed.
            if(!SwtUtils.anyDisposed(cancelButton, statusButton, revealButton, clearButton)) {
                cancelButton.setEnabled(false);
                statusButton.setEnabled(false);
                revealButton.setEnabled(false);
                clearButton.setEnabled(false);
            }
        });
    }
}
