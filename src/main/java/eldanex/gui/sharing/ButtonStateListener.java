/*
 * Keeps the operations pane's toolbar items in step with operation events. Adding an operation
 * enables the clear-finished item, and updateButtons switches all five items off together. Removal
 * and change events are ignored by this listener.
 */
package eldanex.gui.sharing;

import t3.utils.operations.Operation;
import t3.utils.operations.OperationListener;
import t3.utils.widgets.SwtUtils;

class ButtonStateListener implements OperationListener {

    final OperationsPane controller;

    ButtonStateListener(final OperationsPane controller) {
        this.controller = controller;
    }

    @Override
    public void onItemAdded(final Operation operation) {
        // The disposal check comes first so no work is posted for an item that is already disposed
        // when the event arrives.
        if (!SwtUtils.isDisposed(controller.clearFinishedItem)) {
            // Queued onto the UI thread, since operation events may come from other threads; skipped
            // if the item is gone by then.
            SwtUtils.asyncExec(controller.clearFinishedItem, () -> controller.clearFinishedItem.setEnabled(true));
        }
    }

    @Override
    public void onItemRemoved(final Operation operation) {
    }

    @Override
    public void onItemChanged(final Operation operation) {
    }

    @Override
    public void updateButtons() {
        // If any one of the five items is disposed, none is touched, because calling setEnabled on
        // a disposed SWT widget throws.
        if (SwtUtils.anyDisposed(controller.removeOneItem,
                controller.clearFinishedItem,
                controller.revealItem,
                controller.statusLogItem,
                controller.cancelItem)) {
            return;
        }
        controller.removeOneItem.setEnabled(false);
        controller.clearFinishedItem.setEnabled(false);
        controller.revealItem.setEnabled(false);
        controller.statusLogItem.setEnabled(false);
        controller.cancelItem.setEnabled(false);
    }
}
