package t3.utils.export.columns;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar "Add custom field".
 */
class ResetListener extends SelectionAdapter {
    final FieldSelectionPanel owner;

    ResetListener(FieldSelectionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onAddCustomField();
    }
}
