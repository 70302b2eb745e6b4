/*
 * Selection listener that asks the owning connection tree's application window to show its
 * history, whatever the event details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowHistoryListener extends SelectionAdapter {
    ShowHistoryListener(ConnectionTree owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.showHistory();
    }

    final ConnectionTree owner;
}
