/*
 * Selection listener that passes each selection to the chooser dialog's moveSelectedDown, ignoring
 * the event.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveDownListener extends SelectionAdapter {
    final FieldChooserDialog parentPanel;
    MoveDownListener(final FieldChooserDialog chooserDialog) {
        parentPanel = chooserDialog;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        parentPanel.moveSelectedDown();
    }
}
