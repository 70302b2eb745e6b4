/*
 * When a field tree node is expanded, each of its direct children is passed to the owner's
 * prepareField, so a node's children are prepared at the moment they are revealed. Collapsing a
 * node does nothing.
 */
package t3.utils.export.columns;

import java.util.List;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

class ExpansionListener implements ITreeViewerListener {
    final ColumnOwner owner;

    ExpansionListener(ColumnOwner owner) {
        this.owner = owner;
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent e) {}

    @Override
    public void treeExpanded(TreeExpansionEvent e) {
        final FieldTreeEntry element = (FieldTreeEntry) e.getElement();

        for(final FieldTreeEntry t: (List<FieldTreeEntry>) element.getChildren()) {
            owner.prepareField(t);
        }
    }
}
