package t3.utils.export.columns;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu "Add custom field": adds a custom field below the selected one.
 */
class AddCustomFieldListener extends SelectionAdapter {
    final FieldSelectionPanel owner;

    AddCustomFieldListener(FieldSelectionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onAddCustomField();
    }
}
