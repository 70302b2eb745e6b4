/*
 * A tree viewer that tells its owning panel's tree model about each node expand and collapse
 * before the viewer handles the event itself, so the panel can restore those folders later. It
 * also skips refresh calls while the panel has a refresh pending.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import app.query.tree.TreeNode;

class ExpandTrackingTreeViewer extends TreeViewer {

    final BookmarkTreePanel owner;

    ExpandTrackingTreeViewer(BookmarkTreePanel owner, Tree tree) {

        super(tree);
        this.owner = owner;
    }

    @Override
    protected void handleTreeExpand(TreeEvent event) {

        //refresh expansion model so that we can keep these intact...
        Widget eventItem = event.item;
        // Only items that carry a TreeNode are reported; other widgets or data go straight to the
        // default handling.
        if (eventItem instanceof TreeItem) {

            Object data = ((TreeItem) eventItem).getData();
            if (data instanceof TreeNode) {

                TreeNode node = (TreeNode) data;
                // The model is updated before super runs, so anything triggered by the expansion
                // already sees it recorded.
                owner.treeModel.notifyExpanded(node);
            }
        }

        super.handleTreeExpand(event);
    }

    @Override
    protected void handleTreeCollapse(TreeEvent event) {

        Widget eventItem = event.item;
        if (eventItem instanceof TreeItem) {

            Object data = ((TreeItem) eventItem).getData();
            if (data instanceof TreeNode) {

                TreeNode node = (TreeNode) data;
                owner.treeModel.notifyCollapsed(node);
            }
        }


        super.handleTreeCollapse(event);
    }

    @Override
    public void refresh() {

        // While the panel marks a refresh as pending, calls are dropped rather than queued.
        if (owner.refreshPending)
            return;

        super.refresh();
    }
}
