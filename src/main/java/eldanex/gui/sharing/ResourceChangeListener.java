/*
 * Sends every operation add, remove and change event to one refreshState method, which posts a
 * runnable to the SWT UI thread through SwtUtils.asyncExec. The three event kinds are therefore
 * handled the same way.
 */
package eldanex.gui.sharing;

import t3.utils.operations.Operation;
import t3.utils.operations.OperationListener;
import t3.utils.widgets.SwtUtils;

class ResourceChangeListener implements OperationListener {

    final OperationsPane controller;

    ResourceChangeListener(final OperationsPane controller) {
        this.controller = controller;
    }

    @Override
    public void onItemAdded(final Operation operation) {
        refreshState();
    }

    @Override
    public void onItemRemoved(final Operation operation) {
        refreshState();
    }

    @Override
    public void onItemChanged(final Operation operation) {
        refreshState();
    }

    /**
     * Operation events may arrive off the UI thread, so the work is queued rather than run inline.
     */
    private void refreshState() {
        SwtUtils.asyncExec(() -> {
        });
    }
}
