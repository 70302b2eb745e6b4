package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Runs the action through the HintPopup on mouse down, not on release.
 */
class RunOnClickListener extends MouseAdapter {
    final Runnable action;
    final HintPopup target;

    RunOnClickListener(HintPopup target, Runnable action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        target.runAction(action);
    }
}
