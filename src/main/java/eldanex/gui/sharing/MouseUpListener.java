package eldanex.gui.sharing;

import t3.utils.operations.Operation;
import t3.utils.operations.OperationListener;
import t3.utils.widgets.SwtUtils;

/**
 * Keeps the buttons of the selected operation in step with it: cancel while it runs, removal once
 * it is finished, reveal when it wrote a file.
 */
class MouseUpListener implements OperationListener {

    final OperationsPane pane;

    MouseUpListener(OperationsPane pane) {
        this.pane = pane;
    }

    @Override
    public void onItemAdded(Operation operation) {
    }

    @Override
    public void onItemRemoved(Operation operation) {
    }

    @Override
    public void onItemChanged(Operation operation) {
        SwtUtils.asyncExec(pane, () -> pane.getSelectedOperation()
                .filter(operation::equals)
                .ifPresent(selected -> {
                    if (SwtUtils.anyDisposed(pane.cancelItem, pane.removeOneItem, pane.revealItem, pane.statusLogItem)) {
                        return;
                    }
                    pane.cancelItem.setEnabled(!selected.isFinished());
                    pane.removeOneItem.setEnabled(selected.isFinished());
                    pane.revealItem.setEnabled(selected.getTarget() != null);
                    pane.statusLogItem.setEnabled(true);
                }));
    }
}
