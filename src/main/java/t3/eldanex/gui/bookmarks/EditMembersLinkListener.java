package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.folder.ManageAccessDialog;

/**
 * The members link of the details pane: opens the access dialog of the shared folder shown, where
 * managers edit the members and others view them.
 */
class EditMembersLinkListener extends SelectionAdapter {

    final DetailsPanel panel;

    EditMembersLinkListener(DetailsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (panel.currentFolder != null) {
            new ManageAccessDialog(panel.currentFolder).open();
        }
    }
}
