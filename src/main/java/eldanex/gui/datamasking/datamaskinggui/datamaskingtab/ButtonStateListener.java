/*
 * Keeps the masking tab's six tree buttons in step with the mapping tree's selection. When the
 * selection is empty, every button is disabled. Otherwise each button is enabled only if the tree
 * reports that its matching MaskingAction can be performed.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class ButtonStateListener implements ISelectionChangedListener
{
    final MaskingTabComposite tab;

    ButtonStateListener(MaskingTabComposite tab) {
        this.tab = tab;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event)
    {
        // An empty selection skips the canPerform queries, so the tree is never asked about
        // actions with nothing selected.
        if (event.getSelection().isEmpty()) {
            disableAll();
            return;
        }

        // Each button gets its own query, so a node can allow some actions and refuse others, for
        // example move down but not move up.
        tab.moveDownButton.setEnabled( tab.mappingTree.canPerform( MaskingAction.MOVE_DOWN));
        tab.moveUpButton.setEnabled( tab.mappingTree.canPerform( MaskingAction.MOVE_UP));
        tab.addChildButton.setEnabled( tab.mappingTree.canPerform( MaskingAction.ADD_CHILD));
        tab.addSiblingButton.setEnabled( tab.mappingTree.canPerform( MaskingAction.ADD_SIBLING));
        tab.editButton.setEnabled( tab.mappingTree.canPerform( MaskingAction.EDIT_MASKING));
        tab.removeButton.setEnabled( tab.mappingTree.canPerform( MaskingAction.REMOVE_MASKING));
    }

    private void disableAll() {
        tab.moveDownButton.setEnabled( false);
        tab.moveUpButton.setEnabled( false);
        tab.addChildButton.setEnabled( false);
        tab.addSiblingButton.setEnabled( false);
        tab.editButton.setEnabled( false);
        tab.removeButton.setEnabled( false);
    }
}
