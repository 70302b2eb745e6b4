/*
 * Refreshes the operations view whenever the widget it is attached to reports a selection.
 */
package t3.utils.operations;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OperationSelectionListener extends SelectionAdapter {

    final OperationsView operation;

    OperationSelectionListener(OperationsView view) {
        super();
        this.operation = view;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        operation.refresh();
    }
}
