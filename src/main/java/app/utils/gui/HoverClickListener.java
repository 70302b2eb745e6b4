package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Runs the popup's click action when its text is clicked.
 */
class HoverClickListener extends MouseAdapter {
    final HoverPopup owner;

    HoverClickListener(HoverPopup owner) {
        this.owner = owner;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        owner.fireClick();
    }
}
