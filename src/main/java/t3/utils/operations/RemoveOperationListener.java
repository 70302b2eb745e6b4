/*
 * Removes one fixed operation from the view's operations collection when the widget it is attached
 * to is selected.
 */
package t3.utils.operations;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.operations.Operation;

class RemoveOperationListener extends SelectionAdapter {

    final Operation target;

    final OperationsView operation;

    RemoveOperationListener(OperationsView view, Operation target) {
        super();
        this.operation = view;
        this.target = target;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // The target was captured at construction, not read from the current selection.
        operation.operations.remove(target);
    }
}
