/*
 * Selection listener that calls cancel on its ConnectionTree owner whenever the widget it is
 * attached to is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelAdapter extends SelectionAdapter {
    final ConnectionTree owner;

    CancelAdapter(ConnectionTree owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.cancel();
    }
}
