/*
 * Selecting the control calls removeGrantees() on the owning RoleDialog, and the listener keeps no
 * state besides that reference.
 */
package t3.eldanex.gui.ac.role;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveGranteesButtonListener extends SelectionAdapter {
    final RoleDialog owner;

    RemoveGranteesButtonListener(RoleDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.removeGrantees();
    }

}
