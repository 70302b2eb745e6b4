/*
 * On selection, asks the owning connection manager dialog to show the information of its selected
 * connection again.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {

    final ConnectionManagerDialog dialog;

    ReloadSelectionListener(ConnectionManagerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.showSelectedInfo();
    }
}
