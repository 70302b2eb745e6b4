/*
 * Stores the dialog's field values, then builds a connection from the dialog and shows it in an
 * export dialog that uses a LocalConnectionManager over the dialog's connection store.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The connection dialog's To URI button: shows the connection as entered as a connection string.
 */
class ExportUriSelectionListener extends SelectionAdapter {
    final ConnectionDialog dialog;

    ExportUriSelectionListener(ConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // If storing the fields fails, the error is shown and the action ends there, so no export
        // dialog opens.
        try {
            dialog.storeFieldValues();
        } catch (Exception ex) {
            dialog.showError(ex);
            return;
        }
        ExportUriDialog uriDialog = new ExportUriDialog(dialog.getShell(), false);
        uriDialog.setExportSource(dialog.buildConnection());
        uriDialog.setConnection(new LocalConnectionManager(dialog.connectionStore));
        uriDialog.setDialogTitle("Export URI");
        uriDialog.open();
    }
}
