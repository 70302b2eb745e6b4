package t3.utils.export.columns;

import java.util.List;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

/**
 * The tree items of an entry's children are made when it is first expanded; their checked and
 * grayed flags are then set from the entries' check states.
 */
class TreeExpandListener implements ITreeViewerListener {
    final FieldSelectionPanel owner;

    TreeExpandListener(FieldSelectionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent e) {}

    @Override
    public void treeExpanded(TreeExpansionEvent e) {
        FieldTreeEntry element = (FieldTreeEntry) e.getElement();
        for (FieldTreeEntry child : (List<FieldTreeEntry>) element.getChildren()) {
            owner.applyCheckState(child);
        }
    }
}
