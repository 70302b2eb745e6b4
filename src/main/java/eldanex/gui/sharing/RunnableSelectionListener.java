/*
 * Adapts a Runnable to SWT selection events, running the action once on every widgetSelected call;
 * the event is ignored and the owning tab is only stored.
 */
package eldanex.gui.sharing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {

    final Runnable action;

    final ToolBarTab owner;

    RunnableSelectionListener(ToolBarTab owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        action.run();
    }

}
