package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Each selection event moves the dialog's selected chosen field up by one step.
 */
class MoveUpListener extends SelectionAdapter {
    final FieldChooserDialog fieldChooser;

    MoveUpListener(FieldChooserDialog fieldChooser) {
        this.fieldChooser = fieldChooser;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        fieldChooser.moveSelectedUp();
    }
}
