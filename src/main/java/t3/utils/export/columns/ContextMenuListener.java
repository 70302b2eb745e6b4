package t3.utils.export.columns;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Enables the field tree's context menu entries for the current selection when the menu opens,
 * as the toolbar does for its items.
 */
class ContextMenuListener extends MenuAdapter {
    final FieldSelectionPanel owner;
    final MenuItem addCustomField;
    final MenuItem removeCustomField;
    final MenuItem moveUp;
    final MenuItem moveDown;
    final MenuItem tick;
    final MenuItem untick;

    ContextMenuListener(FieldSelectionPanel owner, MenuItem addCustomField, MenuItem removeCustomField,
            MenuItem moveUp, MenuItem moveDown, MenuItem tick, MenuItem untick) {
        this.owner = owner;
        this.addCustomField = addCustomField;
        this.removeCustomField = removeCustomField;
        this.moveUp = moveUp;
        this.moveDown = moveDown;
        this.tick = tick;
        this.untick = untick;
    }

    @Override
    public void menuShown(MenuEvent e) {
        owner.updateToolbarState();
        IStructuredSelection selection = owner.getSelection();
        addCustomField.setEnabled(owner.addFieldItem.getEnabled());
        // Only custom fields can be removed, so every selected entry must be one.
        removeCustomField.setEnabled(!selection.isEmpty() && owner.allSelectedChecked());
        moveUp.setEnabled(owner.moveUpItem.getEnabled());
        moveDown.setEnabled(owner.moveDownItem.getEnabled());
        tick.setEnabled(!selection.isEmpty());
        untick.setEnabled(!selection.isEmpty());
    }
}
