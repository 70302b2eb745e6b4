/*
 * Keeps the panel's clear, clear-all, reveal and status tool items in step with task service
 * events; the panel registers it with the task service when built and removes it in its dispose
 * listener. Adding an operation enables clear-all, removal and change events leave the buttons
 * alone, and updateButtons disables all four items.
 */
package t3.utils.operations;

import org.eclipse.swt.widgets.ToolItem;

import t3.utils.operations.Operation;
import t3.utils.operations.OperationListener;
import t3.utils.widgets.SwtUtils;

class OperationStateListener implements OperationListener {

    final org.eclipse.swt.widgets.ToolItem clearAllButton;

    final org.eclipse.swt.widgets.ToolItem clearButton;

    final org.eclipse.swt.widgets.ToolItem revealButton;

    final org.eclipse.swt.widgets.ToolItem statusButton;

    final OperationsPanel operationsPanel;

    OperationStateListener(OperationsPanel operationsPanel, org.eclipse.swt.widgets.ToolItem clearAllButton,
                           org.eclipse.swt.widgets.ToolItem clearButton, org.eclipse.swt.widgets.ToolItem revealButton,
                           org.eclipse.swt.widgets.ToolItem statusButton) {
        this.operationsPanel = operationsPanel;
        this.clearAllButton = clearAllButton;
        this.clearButton = clearButton;
        this.revealButton = revealButton;
        this.statusButton = statusButton;
    }

    @Override
    public void onItemAdded(Operation operation) {
        // An added operation means at least one entry exists, so clear-all becomes available.
        if(!SwtUtils.isDisposed(clearAllButton)) {
            clearAllButton.setEnabled(true);
        }
    }

    @Override
    public void onItemRemoved(Operation operation) {}

    @Override
    public void onItemChanged(Operation operation) {}

    @Override
    public void updateButtons() {
        // Disables only when none of the four items is disposed; if any one is, none of them is
        // touched.
        if(!SwtUtils.anyDisposed(clearButton, clearAllButton, revealButton, statusButton)) {
            clearButton.setEnabled(false);
            clearAllButton.setEnabled(false);
            revealButton.setEnabled(false);
            statusButton.setEnabled(false);
        }
    }
}
