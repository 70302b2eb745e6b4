package t3.utils.export.columns;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu "Move up": moves the selected fields up among their siblings.
 */
class MoveUpListener extends SelectionAdapter {
    final FieldSelectionPanel owner;

    MoveUpListener(FieldSelectionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.moveSelectionUp();
    }
}
