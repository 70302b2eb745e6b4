/*
 * A mouse press closes the hover popup, deferred with asyncExec so the close runs after the
 * current event has been handled.
 */
package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Display;

class PopupCloseListener extends MouseAdapter {
    final HoverPopup popup;
    PopupCloseListener(HoverPopup owner) {
        this.popup = owner;
    }
    @Override
    public void mouseDown(MouseEvent e) {
        Display d = Display.getCurrent();
        d.asyncExec(() -> {
            popup.close();
        });
    }
}
