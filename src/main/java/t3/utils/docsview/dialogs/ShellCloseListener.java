package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

/**
 * Closing the dialog's window without OK drops any value read before, so the dialog reports no
 * value.
 */
class ShellCloseListener extends ShellAdapter {
    final BaseFieldDialog owner;

    ShellCloseListener(BaseFieldDialog owner) {
        this.owner = owner;
    }

    @Override
    public void shellClosed(ShellEvent e) {
        owner.value = null;
    }
}
