/*
 * Closes the owner HoverPopup when the mouse leaves a tracked widget, unless the cursor is now
 * over the parent control, the popup's styled text or its refresh link. The close is queued with
 * asyncExec, so it runs after the current event has been handled.
 */
package app.utils.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

class PopupExitListener extends MouseTrackAdapter {
    final Control control;
    final HoverPopup owner;

    PopupExitListener(HoverPopup owner, Control control) {
        this.owner = owner;
        this.control = control;
    }

    @Override
    public void mouseExit(MouseEvent e) {
        Display display = Display.getCurrent();
        final Control cursorControl = display.getCursorControl();
        if ((cursorControl != control) && (cursorControl != owner.styledText) && (cursorControl != owner.refreshLink)) {
            display.asyncExec(() -> {
                owner.close();
            });
        }
    }
}
