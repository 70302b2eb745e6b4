/*
 * Selection listener that runs the Runnable given at construction on each selection. A null action
 * makes the handler throw.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionAdapter extends SelectionAdapter {
    final Runnable action;
    final ConnectionTree owner;

    RunnableSelectionAdapter(ConnectionTree owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        action.run();
    }
}
