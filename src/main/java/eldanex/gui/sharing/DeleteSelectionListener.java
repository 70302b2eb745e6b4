/*
 * Removes the focused operation from the operations view when it has finished, refreshes the view,
 * and then disables the per-item toolbar items. Unfinished operations stay in place.
 */
package eldanex.gui.sharing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteSelectionListener extends SelectionAdapter {

    final OperationsPane controller;

    DeleteSelectionListener(final OperationsPane controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        controller.getFocusedOperation().ifPresent(operation -> {
            // Operations that are still running are not removed by this action.
            if (!operation.isFinished()) {
                return;
            }
            controller.operationsView.remove(operation);
            controller.operationsView.refresh();

            disableButtons();
        });
    }

    /**
     * Only the four items tied to a single row are turned off; clearFinishedItem is not changed
     * here.
     */
    private void disableButtons() {
        controller.cancelItem.setEnabled(false);
        controller.statusLogItem.setEnabled(false);
        controller.revealItem.setEnabled(false);
        controller.removeOneItem.setEnabled(false);
    }
}
