/*
 * Selection listener that forwards a click to the owning connection tree's export method; the
 * event itself is ignored.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportToolbarListener extends SelectionAdapter {
    ExportToolbarListener(ConnectionTree owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.export();
    }

    final ConnectionTree owner;
}
