/*
 * Selection listener that forwards a click to the owning connection tree's executeCommand method,
 * ignoring the event's details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarCommandListener extends SelectionAdapter {
    ToolbarCommandListener(ConnectionTree owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.executeCommand();
    }

    final ConnectionTree owner;
}
