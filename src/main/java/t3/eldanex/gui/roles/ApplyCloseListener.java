/*
 * Selecting the control calls apply() and then close() on the CopyUsersDialog, so changes are
 * applied before it closes.
 */
package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyCloseListener extends SelectionAdapter {
    final CopyUsersDialog panel;

    ApplyCloseListener(CopyUsersDialog panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        panel.apply();
        panel.close();
    }
}
