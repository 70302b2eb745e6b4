package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Runs the action through the ToolBarMouseHandler on mouse down, not on release.
 */
class RunOnClickListener extends MouseAdapter {
    final Runnable action;
    final ToolBarMouseHandler target;

    RunOnClickListener(ToolBarMouseHandler target, Runnable action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        target.runAction(action);
    }
}
