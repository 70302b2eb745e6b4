/*
 * On selection, closes the find dialog by calling close on the dialog's controller rather than by
 * closing the shell directly.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseDialogListener extends SelectionAdapter {

    final FindQueryDialog dialog;

    CloseDialogListener(FindQueryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.controller.close();
    }
}
