package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Hands the selection to the manager dialog to edit the selected connection.
 */
class EditItemListener extends SelectionAdapter {
    final ConnectionManagerDialog manager;

    EditItemListener(ConnectionManagerDialog manager) {
        this.manager = manager;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.manager.editSelected();
    }
}
