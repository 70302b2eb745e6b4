/*
 * Selection listener that calls refresh on the ConnectionTree itself, not on its app window,
 * whenever the attached widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ControllerRefreshAdapter extends SelectionAdapter {
    final ConnectionTree owner;

    ControllerRefreshAdapter(ConnectionTree owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refresh();
    }
}
