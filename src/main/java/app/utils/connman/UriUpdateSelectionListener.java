/*
 * Calls the export dialog's updateUri on every selection of the attached control and does nothing
 * else.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UriUpdateSelectionListener extends SelectionAdapter {
    final ExportUriDialog dialog;

    UriUpdateSelectionListener(ExportUriDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.dialog.updateUri();
    }
}
