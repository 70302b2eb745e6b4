package t3.utils.export.columns;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu "Remove custom field": removes the selected custom fields.
 */
class RemoveCustomFieldMenuListener extends SelectionAdapter {
    final FieldSelectionPanel owner;

    RemoveCustomFieldMenuListener(FieldSelectionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onRemoveCustomField();
    }
}
