/*
 * Opens the access management dialog for the details panel's current folder when the widget is
 * selected; with no current folder, the selection does nothing.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.folder.ManageAccessDialog;

class ManageAccessListener extends SelectionAdapter {
    final DetailsPanel panel;

    ManageAccessListener(DetailsPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (panel.currentFolder != null) {
            new ManageAccessDialog(panel.currentFolder).open();
        }
    }
}
