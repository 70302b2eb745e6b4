/*
 * Creates a folder under the folder selected in the dialog's folder tree, starting from the base
 * name "New Folder". The new FolderItem goes to SourceRegistry.attachResource, and only when that
 * returns true is the tree refreshed, laid out and the new folder selected.
 */
package t3.eldanex.gui.bookmarks;

import java.time.Instant;
import java.util.UUID;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.history.FolderItem;
import t3.eldanex.gui.history.SourceRegistry;

class AddFolderListener extends SelectionAdapter {
    final Composite container;
    final SaveQueryDialog dialog;

    AddFolderListener(final SaveQueryDialog dialog, final Composite parent) {
        this.dialog = dialog;
        this.container = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // With no tree or no selected node, the click does nothing.
        if (dialog.folderTree != null && dialog.folderTree.getSelectedNode() != null) {

            // Create the folder and add it to our treeModel.
            String baseName = "New Folder";

            UUID parentId = dialog.folderIdOf(dialog.folderTree.getSelectedNode());
            // The assert is checked only when the JVM runs with assertions enabled.
            assert parentId != null;
            baseName = dialog.uniqueName(parentId, baseName);

            FolderItem item = new FolderItem(baseName, Instant.now());
            item.setParentId(parentId);

            if (SourceRegistry.attachResource(item, false)) {
                dialog.folderTree.refresh();
                // Passing true, true lays out every descendant of the container, not just the
                // container itself.
                container.layout(true, true);
                dialog.folderTree.select(item, true); // Select the newly created folder.
            }
        }
    }
}
