/*
 * On selection, asks the parent adapter's panel to add fields from the document, passing true; the
 * adapter is held only to reach that panel.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds the fields from the document when selected.
 */
class AddLeafFieldsListener extends SelectionAdapter {

    final FieldMenuSelectionAdapter parent;

    AddLeafFieldsListener(FieldMenuSelectionAdapter parent) {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        parent.parentPanel.addFromDocument(true);
    }
}
