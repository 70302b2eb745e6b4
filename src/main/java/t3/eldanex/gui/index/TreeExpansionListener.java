/*
 * Keeps the owning tab's saved expansion state current: on every expand or collapse it records the
 * expanded elements and then refreshes the view, in that order.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

class TreeExpansionListener implements ITreeViewerListener{

    final IndexManagerTab owner;

    TreeExpansionListener(IndexManagerTab owner){
        this.owner=owner;
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent treeExpansionEvent){
        owner.saveExpandedElements();
        owner.refreshView();
    }

    @Override
    public void treeExpanded(TreeExpansionEvent treeExpansionEvent){
        owner.saveExpandedElements();
        owner.refreshView();
    }
}
