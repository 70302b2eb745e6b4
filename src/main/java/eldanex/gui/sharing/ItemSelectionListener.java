/*
 * On selection, shows the details of the currently selected operation in the operations view; an
 * empty Optional makes it a no-op.
 */
package eldanex.gui.sharing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ItemSelectionListener extends SelectionAdapter {

    final OperationsPane controller;

    ItemSelectionListener(final OperationsPane controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        controller.getSelectedOperation().ifPresent(operation -> controller.operationsView.showDetails(operation));
    }
}
