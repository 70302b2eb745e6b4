/*
 * Passes the members list's selection to the connection dialog for editing, only when exactly one
 * replica set member is selected.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Edits the one selected replica set member.
 */
class EditMemberListener extends SelectionAdapter {
    final ConnectionDialog dialog;

    EditMemberListener(ConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        IStructuredSelection selection = (IStructuredSelection) dialog.membersViewer.getSelection();
        // With no member or several members selected nothing happens, so editMember is only called
        // with a single element.
        if (selection.size() == 1) {
            dialog.editMember(selection);
        }
    }
}
