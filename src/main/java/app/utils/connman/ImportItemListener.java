package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the import of connections into the folder of the selection.
 */
class ImportItemListener extends SelectionAdapter {
    final ConnectionManagerDialog manager;

    ImportItemListener(ConnectionManagerDialog manager) {
        this.manager = manager;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.manager.showProperties(this.manager.getSelectedNode());
    }
}
