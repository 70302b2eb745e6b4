/*
 * Mouse listener that runs the supplied action on each mouse-down, whichever button was pressed.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class RunOnMouseDownListener extends MouseAdapter {
    RunOnMouseDownListener(DragAndDropComposite owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    public void mouseDown(MouseEvent event) {
        action.run();
    }

    final Runnable action;

    final DragAndDropComposite owner;
}
