/*
 * Asks the connection manager dialog to open its selected folder whenever the attached control is
 * selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenFolderListener extends SelectionAdapter {
    final ConnectionManagerDialog manager;

    OpenFolderListener(ConnectionManagerDialog manager) {
        this.manager = manager;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.manager.openSelectedFolder();
    }
}
