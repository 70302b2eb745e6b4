/*
 * Handles adding a member in the connection dialog. It opens a server-address dialog seeded with
 * the selected member, or with a fresh description when nothing is selected. When that dialog is
 * confirmed, it adds the result to the connection dialog's members, refreshes the members viewer
 * and selects the new entry.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.model.ServerDescription;

class AddMemberListener extends SelectionAdapter {
    final ConnectionDialog dialog;

    AddMemberListener(ConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The local variable shadows the field, so this.dialog here and below means the connection
        // dialog that owns the members viewer.
        ServerAddressDialog dialog = new ServerAddressDialog(this.dialog.getShell());
        dialog.setDialogTitle("Add New Member");
        IStructuredSelection selection = (IStructuredSelection) this.dialog.membersViewer.getSelection();
        if (!selection.isEmpty()) {
            dialog.setAddress((ServerDescription) selection.getFirstElement());
        } else {
            dialog.setAddress(new ServerDescription());
        }

        // 0 is the JFace OK return code; a cancelled dialog or a null address adds nothing and
        // leaves the viewer untouched.
        if (0 == dialog.open()) {
            ServerDescription addr = dialog.getAddress();
            if (null != addr) {
                this.dialog.addMember(addr);
                this.dialog.membersViewer.refresh();
                this.dialog.membersViewer.setSelection(new StructuredSelection(addr));
            }
        }
    }
}
