package t3.utils.export.columns;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu "Move down": moves the selected fields down among their siblings.
 */
class MoveDownListener extends SelectionAdapter {
    final FieldSelectionPanel owner;

    MoveDownListener(FieldSelectionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.moveSelectionDown();
    }
}
