/*
 * Removes the selected custom fields through the panel when the toolbar item fires; the context
 * menu item calls the same method.
 */
package t3.utils.export.columns;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar "Remove custom field".
 */
class RemoveCustomFieldListener extends SelectionAdapter {
    final FieldSelectionPanel owner;

    RemoveCustomFieldListener(FieldSelectionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onRemoveCustomField();
    }
}
