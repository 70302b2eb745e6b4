/*
 * Selection handler that runs the stored Runnable each time the widget is selected, ignoring the
 * event's details; it also keeps the SelectableRow it belongs to.
 */
package t3.utils.gui.diagnostics;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {
    final Runnable action;
    final SelectableRow owner;

    RunnableSelectionListener(SelectableRow owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        action.run();
    }
}
