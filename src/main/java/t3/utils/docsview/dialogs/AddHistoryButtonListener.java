package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Copies the checkbox state into the owner's history options on every toggle.
 */
class AddHistoryButtonListener extends SelectionAdapter {
    final Button button;
    final AddElementDialog owner;

    AddHistoryButtonListener(AddElementDialog owner, Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.historyOptions.setAddToHistory(button.getSelection());
    }
}
