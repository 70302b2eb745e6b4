/*
 * Makes the three resource radio buttons of RoleAssignmentDialog behave as one group. When one
 * becomes selected, the other two are cleared, and the database area follows databaseButton.
 */
package t3.eldanex.gui.ac.role;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ResourceRadioListener extends SelectionAdapter{
    final RoleAssignmentDialog dialog;

    ResourceRadioListener(RoleAssignmentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        Button source = (Button)se.widget;
        if(source.getSelection()) {
            if(!dialog.anyResourceButton.equals(source)) {
                dialog.anyResourceButton.setSelection(false);
            }
            if(!dialog.databaseButton.equals(source)) {
                dialog.databaseButton.setSelection(false);
            }
            if(!dialog.clusterButton.equals(source)) {
                dialog.clusterButton.setSelection(false);
            }
        }
        // This also runs when a button is deselected, so the combos stay enabled only while
        // databaseButton is on.
        dialog.setAreaEnabled(dialog.databaseArea, dialog.databaseButton.getSelection());
    }
}
