package t3.utils.gui.dialogs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * The listener which completes selection on double clicking on the tree item
 * if the selection is not null.
 */
class DoubleClickOkListener extends MouseAdapter {

    final ChooseFieldsDialog dialog;

    DoubleClickOkListener(ChooseFieldsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        // Both null and empty selections are ignored, so a double click on a blank area does not
        // confirm the dialog.
        if (dialog.fieldTree.getSelection() == null || dialog.fieldTree.getSelection().length == 0) {
            return;
        }
        dialog.okPressed();
    }
}
