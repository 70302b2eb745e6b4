/*
 * Forwards a click on the toolbar item to the panel's custom-field handler, the same one the
 * context menu entry calls.
 */
package t3.utils.export.columns;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar "Add custom field".
 */
class AddCustomFieldToolbarListener extends SelectionAdapter {
    final FieldSelectionPanel owner;

    AddCustomFieldToolbarListener(FieldSelectionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onAddCustomField();
    }
}
