package t3.eldanex.gui.ac.role;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AssignButtonListener extends SelectionAdapter{
    final  RoleAssignmentDialog dialog;

    AssignButtonListener(RoleAssignmentDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Calls assignSelected(), which moves the available-table selection into the assigned list.
     */
    @Override
    public void widgetSelected(SelectionEvent se) {
        dialog.assignSelected();
    }

}
