/*
 * Ticks every field by calling the panel's setAllFieldsChecked with true when the toolbar item
 * fires; "Deselect all" passes false to the same method.
 */
package t3.utils.export.columns;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar "Select all": ticks every field.
 */
class SelectAllItemListener extends SelectionAdapter {
    final FieldSelectionPanel owner;

    SelectAllItemListener(FieldSelectionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setAllFieldsChecked(true);
    }
}
