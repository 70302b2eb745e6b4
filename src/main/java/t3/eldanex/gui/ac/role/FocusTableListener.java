package t3.eldanex.gui.ac.role;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.widgets.SwtUtils;

/**
 * Registered only on the Mac. On each tab change it moves keyboard focus to the available actions
 * table.
 */
class FocusTableListener extends SelectionAdapter {
    final RoleAssignmentDialog dialog;


    FocusTableListener(RoleAssignmentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // Focus the available table asynchronously, after the tab switch has been handled.
        SwtUtils.runAsync(()->dialog.availableViewer.getTable().forceFocus());
    }
}
