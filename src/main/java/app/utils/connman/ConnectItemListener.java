package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Hands the selection to the manager dialog to connect to the selected connection.
 */
class ConnectItemListener extends SelectionAdapter {
    final ConnectionManagerDialog manager;

    ConnectItemListener(ConnectionManagerDialog manager) {
        this.manager = manager;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.manager.connectSelected();
    }
}
