/*
 * Starts the connection manager's URI export when the attached control is selected; all of the
 * work happens in exportUri.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportUriListener extends SelectionAdapter {
    final ConnectionManagerDialog manager;

    ExportUriListener(ConnectionManagerDialog manager) {
        this.manager = manager;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.manager.exportUri();
    }
}
