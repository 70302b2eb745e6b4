/*
 * Sets the dialog's dirty flag on any event it receives; it only sets the flag, never clears it.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class DirtyFlagListener implements Listener {
    final BaseDialog dialog;

    DirtyFlagListener(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleEvent(Event event) {
        dialog.dirty = true;
    }
}
