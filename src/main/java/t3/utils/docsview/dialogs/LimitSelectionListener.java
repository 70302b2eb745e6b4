package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Copies the limit check box into the dialog's choice on every toggle.
 */
class LimitSelectionListener extends SelectionAdapter {
    final RemoveFieldDialog owner;
    final Button button;

    LimitSelectionListener(RemoveFieldDialog owner, Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.limitSelected = button.getSelection();
    }
}
