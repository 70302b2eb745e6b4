/*
 * Adapts a Runnable to an SWT selection listener: each widgetSelected call runs the action,
 * ignores the event, and keeps the owning QueryInputPanel alongside.
 */
package t3.eldanex.gui.aihelp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {

    final Runnable action;
    final QueryInputPanel owner;

    RunnableSelectionListener(QueryInputPanel owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        action.run();
    }
}
