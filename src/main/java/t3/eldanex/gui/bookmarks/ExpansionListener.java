package t3.eldanex.gui.bookmarks;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

/**
 * On expand, asks the dialog to select the matching collection under the expanded node. Collapsing
 * is ignored.
 */
class ExpansionListener implements ITreeViewerListener {
    final QueryDialogBase dialog;

    ExpansionListener(QueryDialogBase dialog) {
        this.dialog = dialog;
    }

    public void treeCollapsed(TreeExpansionEvent event) {

    }

    public void treeExpanded(TreeExpansionEvent event) {
        dialog.selectMatchingItem(event.getElement());
    }
}
