/*
 * Unticks every field by calling the panel's setAllFieldsChecked with false when the toolbar item
 * fires; "Select all" passes true to the same method.
 */
package t3.utils.export.columns;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar "Deselect all": unticks every field.
 */
class DeselectAllListener extends SelectionAdapter {
    final FieldSelectionPanel owner;

    DeselectAllListener(FieldSelectionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setAllFieldsChecked(false);
    }
}
