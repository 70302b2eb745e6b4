/*
 * Each time the pane's add tool item is selected, opens a new ShareFolderDialog to create a shared
 * folder, passing the string "Resource pane".
 */
package eldanex.gui.sharing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.folder.ShareFolderDialog;

class ResourcePaneListener extends SelectionAdapter {

    final ResourcesPane pane;

    ResourcePaneListener(final ResourcesPane pane) {
        this.pane = pane;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        new ShareFolderDialog().createFolder("Resource pane");
    }

}
