package app.utils.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Gives the focus back to the window under the popup when the Refresh link takes it, so the hover
 * popup never keeps the focus.
 */
class RefreshFocusListener extends FocusAdapter {
    final HoverPopup owner;

    RefreshFocusListener(HoverPopup owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        if (owner.shell.getParent() instanceof Shell) {
            ((Shell) owner.shell.getParent()).setFocus();
        }
    }
}
