package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Copies the skip check box into the dialog's choice on every toggle.
 */
class SkipSelectionListener extends SelectionAdapter {
    final RemoveFieldDialog owner;
    final Button button;

    SkipSelectionListener(RemoveFieldDialog owner, Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.skipSelected = button.getSelection();
    }
}
