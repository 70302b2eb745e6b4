package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UnassignButtonListener extends SelectionAdapter {
    final RoleEditor dialog;

    UnassignButtonListener(RoleEditor dialog) {
        this.dialog = dialog;
    }

    /**
     * Selecting the control only calls showRoleCode() on the RoleEditor.
     */
    @Override
    public void widgetSelected(SelectionEvent se) {
        dialog.showRoleCode();
    }
}
