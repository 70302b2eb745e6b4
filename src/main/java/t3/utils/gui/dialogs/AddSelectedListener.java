package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds the fields selected in the discovered tree to the dialog's chosen list.
 */
class AddSelectedListener extends SelectionAdapter {
    final FieldChooserDialog fieldChooser;

    AddSelectedListener(FieldChooserDialog fieldChooser) {
        this.fieldChooser = fieldChooser;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        fieldChooser.addDiscoveredSelection();
    }
}
