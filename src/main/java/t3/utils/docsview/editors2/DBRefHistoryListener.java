/*
 * Copies the checkbox state into the owning DBRefDialog's history options on each selection, so
 * the dialog's add-to-history flag follows the checkbox.
 */
package t3.utils.docsview.editors2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class DBRefHistoryListener extends SelectionAdapter {

    final Button check;
    final DBRefDialog owner;

    DBRefHistoryListener(DBRefDialog dBRefDialog, Button check) {
        owner = dBRefDialog;
        this.check = check;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.options.setAddToHistory(check.getSelection());
    }
}
