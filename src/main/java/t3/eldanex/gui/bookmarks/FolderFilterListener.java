/*
 * Applies the folder dropdown to the bookmark tree. Entry 0 clears the filters, and any later
 * entry limits the viewer to the matching root folder's content; the tree model then refreshes the
 * viewer.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import app.query.tree.TreeNode;
import t3.utils.gui.dialogs.DialogUtils;

class FolderFilterListener extends SelectionAdapter {
    final BookmarkTreePanel panel;

    FolderFilterListener(BookmarkTreePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (panel.folderCombo.getSelectionIndex() > 0) {
            TreeNode folder = null;
            try {
                // Entry 0 is the no-filter entry, so entry n maps to root item n - 1; picking
                // entry 3 filters on root item 2.
                folder = panel.treeModel.getRootItems().get(panel.folderCombo.getSelectionIndex() - 1);
            } catch (IndexOutOfBoundsException e1) {
                Logger.debug("Bookmark dropdown filter out of bound");
                DialogUtils.showError(panel.getShell(), "Not Available",
                        "The folder selected in the dropdown is not available.");
                // Returning here keeps the current filters and skips the refresh.
                return;
            }
            panel.viewer.setFilters(new ViewerFilter[]{new FolderContentFilter(this, folder)});
        } else {
            panel.viewer.resetFilters();
        }
        panel.treeModel.refreshViewer();
    }
}
