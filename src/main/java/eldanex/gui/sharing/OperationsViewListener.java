package eldanex.gui.sharing;

import app.eldanex.gui.AppWindow;
import t3.utils.operations.Operation;
import t3.utils.operations.OperationListener;
import t3.utils.widgets.SwtUtils;

/**
 * Shows the sidebar's operations pane when an operation starts (unless the pane is busy elsewhere).
 */
class OperationsViewListener implements OperationListener {

    final OperationsPane pane;

    OperationsViewListener(OperationsPane pane) {
        this.pane = pane;
    }

    @Override
    public void onItemAdded(Operation operation) {
        SwtUtils.asyncExec(pane, () -> AppWindow.getInstance().getSidebar().revealOperations());
    }

    @Override
    public void onItemRemoved(Operation operation) {
    }

    @Override
    public void onItemChanged(Operation operation) {
    }
}
