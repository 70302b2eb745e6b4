/*
 * Cancels the operation currently selected in the operations pane when the attached toolbar item
 * is selected; nothing happens when no operation is selected.
 */
package eldanex.gui.sharing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelOperationListener extends SelectionAdapter {

    final OperationsPane operations;

    CancelOperationListener(OperationsPane pane) {
        this.operations = pane;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        operations.getSelectedOperation().ifPresent(operation -> operations.operationsModel.cancel(operation));
    }

}
