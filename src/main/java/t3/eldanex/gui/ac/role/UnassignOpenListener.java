package t3.eldanex.gui.ac.role;

import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.OpenEvent;

class UnassignOpenListener implements IOpenListener {
    final RoleAssignmentDialog dialog;


    UnassignOpenListener(RoleAssignmentDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * An open event calls unassignSelected(), which moves the assigned-table selection back to the
     * available list.
     */
    @Override
    public void open(OpenEvent event) {
        dialog.unassignSelected();
    }
}
