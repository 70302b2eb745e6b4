/*
 * Clicking the add-roles button calls addRoles() on the owning RoleDialog, and the listener keeps
 * no state besides that reference.
 */
package t3.eldanex.gui.ac.role;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddRolesButtonListener extends SelectionAdapter {
    final RoleDialog owner;


    AddRolesButtonListener(RoleDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        owner.addRoles();
    }
}
