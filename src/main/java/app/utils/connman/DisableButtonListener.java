/*
 * Disables the connection dialog's page-size text field when the attached button is selected;
 * nothing in this listener enables it again.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisableButtonListener extends SelectionAdapter {
    final ConnectionDialog dialog;

    DisableButtonListener(ConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.dialog.pageSizeText.setEnabled(false);
    }
}
