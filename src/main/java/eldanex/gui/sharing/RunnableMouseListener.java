/*
 * Adapts a Runnable to SWT mouse events: every mouse-button release runs the action once, ignoring
 * the event details, while the owning tab is kept alongside.
 */
package eldanex.gui.sharing;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class RunnableMouseListener extends MouseAdapter {

    final Runnable action;

    final ToolBarTab owner;

    RunnableMouseListener(ToolBarTab owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void mouseUp(MouseEvent event) {
        action.run();
    }

}
