/*
 * Selection listener that forwards a click to the owning connection tree's search method, ignoring
 * the event's details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SearchToolbarListener extends SelectionAdapter {
    SearchToolbarListener(ConnectionTree owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.search();
    }

    final ConnectionTree owner;
}
