/*
 * Opens the details of the folder selected in the pane's shared-folder tree. Nothing happens while
 * the tree has not been created.
 */
package eldanex.gui.sharing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.query.tree.FolderNode;

class ManageAccessListener extends SelectionAdapter {

    final ResourcesPane pane;

    ManageAccessListener(final ResourcesPane pane) {
        this.pane = pane;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        if (pane.sharedFolderTree != null) {
            // The selection may be null; updateManageButton enables this item only while a folder
            // is selected.
            final FolderNode folderNode = pane.sharedFolderTree.getSelectedItem();
            pane.sharedFolderTree.openDetails(folderNode);
        }
    }

}
