package t3.eldanex.gui.bookmarks;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

import t3.utils.widgets.SwtUtils;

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
        // Once the node is expanded: selecting its child while the expansion is under way expands
        // it again, without end (a StackOverflowError).
        SwtUtils.runOnViewer(event.getTreeViewer(), () -> dialog.selectMatchingItem(event.getElement()));
    }
}
