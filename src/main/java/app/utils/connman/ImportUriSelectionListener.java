/*
 * Opens a text input dialog, with an empty default value and no validator, when its widget is
 * selected; on OK, the entered URI, with surrounding whitespace stripped, goes to the owning
 * connection dialog's importUri.
 */
package app.utils.connman;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportUriSelectionListener extends SelectionAdapter {

    final ConnectionDialog owner;

    ImportUriSelectionListener(ConnectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        InputDialog dlg = new InputDialog(owner.getShell(), "Import URI", "Enter your connection URI:", "", null);
        if (dlg.open() == Window.OK) {
            owner.importUri(dlg.getValue().strip(), true);
        }
    }
}
