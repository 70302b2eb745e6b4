/*
 * Keeps the panel's six mask items in step with the mapping tree's selection. Every item is
 * disabled when nothing is selected. Otherwise each item is enabled only if the tree reports its
 * matching MaskingAction as performable.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class SelectionButtonStateListener implements ISelectionChangedListener
{
    final MaskingTabPanel panel;

    SelectionButtonStateListener(MaskingTabPanel panel) {
        this.panel = panel;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event)
    {
        // An empty selection returns early, so the tree is never asked about actions when no node
        // is selected.
        if (event.getSelection().isEmpty()) {
            disableAll();
            return;
        }

        // Each item asks canPerform on its own, so the tree can allow a mix of actions, such as
        // add child but not move up.
        panel.moveDownItem.setEnabled( panel.mappingTree.canPerform( MaskingAction.MOVE_DOWN));
        panel.moveUpItem.setEnabled( panel.mappingTree.canPerform( MaskingAction.MOVE_UP));
        panel.addChildItem.setEnabled( panel.mappingTree.canPerform( MaskingAction.ADD_CHILD));
        panel.addSiblingItem.setEnabled( panel.mappingTree.canPerform( MaskingAction.ADD_SIBLING));
        panel.editMaskItem.setEnabled( panel.mappingTree.canPerform( MaskingAction.EDIT_MASKING));
        panel.removeMaskItem.setEnabled( panel.mappingTree.canPerform( MaskingAction.REMOVE_MASKING));
    }

    private void disableAll() {
        panel.moveDownItem.setEnabled( false);
        panel.moveUpItem.setEnabled( false);
        panel.addChildItem.setEnabled( false);
        panel.addSiblingItem.setEnabled( false);
        panel.editMaskItem.setEnabled( false);
        panel.removeMaskItem.setEnabled( false);
    }
}
