/*
 * On selection, asks for a server address starting from a blank ServerDescription and, when the
 * dialog returns 0 with an address, adds it to the connection dialog's hosts, refreshes the hosts
 * list and selects the new entry.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.StructuredSelection;

import app.utils.connman.model.ServerDescription;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens an address dialog and adds the entered server to the hosts of a sharded cluster.
 */
class AddHostListener extends SelectionAdapter {
    final ConnectionDialog dialog;

    AddHostListener(ConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ServerAddressDialog addressDialog = new ServerAddressDialog(dialog.getShell());
        addressDialog.setDialogTitle("Add New Host");
        addressDialog.setAddress(new ServerDescription());
        if (0 == addressDialog.open()) {
            ServerDescription address = addressDialog.getAddress();
            if (null != address) {
                dialog.addHost(address);
                // The viewer is refreshed before the selection is set, so the new address is
                // already an element it can select.
                dialog.hostsViewer.refresh();
                dialog.hostsViewer.setSelection(new StructuredSelection(address));
            }
        }
    }
}
