package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds the manually entered field and then clears the manual edit field.
 */
class AddFieldListener extends SelectionAdapter {

    final FieldChooserDialog panel;

    AddFieldListener(FieldChooserDialog panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The typed field is added before the text box is cleared; swapping these two lines would
        // add an empty field.
        panel.addManualField();
        panel.manualFieldText.setText(""); //$NON-NLS-1$
    }

}
