package app.utils.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Closes a popup when it loses the focus, unless the focus went to a control of the popup itself.
 * The check waits for the focus to settle.
 */
class PopupFocusCloser extends FocusAdapter {

    final Shell popup;
    final Shell anchorShell;

    PopupFocusCloser(Shell popup, Shell anchorShell) {
        this.popup = popup;
        this.anchorShell = anchorShell;
    }

    @Override
    public void focusLost(FocusEvent e) {
        anchorShell.getDisplay().asyncExec(() -> {
            if (popup.isDisposed()) {
                return;
            }
            Shell focusShell = popup.getDisplay().getFocusControl() == null ? null
                : popup.getDisplay().getFocusControl().getShell();
            if (focusShell != popup) {
                popup.setVisible(false);
                popup.dispose();
            }
        });
    }
}
