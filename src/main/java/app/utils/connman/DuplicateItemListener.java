package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Hands the selection to the manager dialog to duplicate the selected connection or folder.
 */
class DuplicateItemListener extends SelectionAdapter {
    final ConnectionManagerDialog manager;

    DuplicateItemListener(ConnectionManagerDialog manager) {
        this.manager = manager;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        ConnectionInfoBase node = this.manager.getSelectedNode();
        // Nothing is duplicated without a selection.
        if (node != null) {
            this.manager.duplicateNode(node);
        }
    }
}
