/*
 * Copies the check button's state into the owning array editor dialog's history options on each
 * selection, so the add-to-history flag follows the checkbox.
 */
package t3.utils.docsview.editors2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ArrayHistoryListener extends SelectionAdapter {

    final Button check;
    final ArrayEditorDialog owner;

    ArrayHistoryListener(ArrayEditorDialog arrayEditorDialog, Button check) {
        owner = arrayEditorDialog;
        this.check = check;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.options.setAddToHistory(check.getSelection());
    }
}
