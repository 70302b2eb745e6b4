/*
 * Connects a button selection in this package to the public RoleDialog from the ac.role package,
 * and holds nothing but that dialog reference.
 */
package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.ac.role.RoleDialog;

class UnassignButtonListener extends SelectionAdapter {
    final RoleDialog dialog;

    UnassignButtonListener(RoleDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Selecting the control only calls showRoleCode() on the RoleDialog.
     */
    @Override
    public void widgetSelected(SelectionEvent se) {
        dialog.showRoleCode();
    }
}
