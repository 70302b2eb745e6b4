package t3.eldanex.gui.ac.role;

import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.OpenEvent;

class AssignOpenListener implements IOpenListener {
    final RoleAssignmentDialog dialog;


    AssignOpenListener(RoleAssignmentDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * An open event calls assignSelected(), which moves the available-table selection into the
     * assigned list.
     */
    @Override
    public void open(OpenEvent event) {
        dialog.assignSelected();
    }
}
