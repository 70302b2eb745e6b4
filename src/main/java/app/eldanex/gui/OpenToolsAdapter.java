/*
 * Selection listener that calls openTools on its ConnectionTree owner whenever the attached widget
 * is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenToolsAdapter extends SelectionAdapter {
    final ConnectionTree owner;

    OpenToolsAdapter(ConnectionTree owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openTools();
    }
}
