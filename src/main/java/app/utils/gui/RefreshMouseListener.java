package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Runs the click action on a press of the Refresh link too, for platforms where a link in a popup
 * that cannot take the focus sends no selection; the click debounce drops the double.
 */
class RefreshMouseListener extends MouseAdapter {
    final HoverPopup owner;

    RefreshMouseListener(HoverPopup owner) {
        this.owner = owner;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        owner.fireClick();
    }
}
