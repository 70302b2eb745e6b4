/*
 * Moves the selected fields down among their siblings when the toolbar item fires, using the same
 * panel method as the context menu item.
 */
package t3.utils.export.columns;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar "Move down".
 */
class MoveDownToolbarListener extends SelectionAdapter {
    final FieldSelectionPanel owner;

    MoveDownToolbarListener(FieldSelectionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.moveSelectionDown();
    }
}
