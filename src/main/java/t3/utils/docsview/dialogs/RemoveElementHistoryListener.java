/*
 * Copies a RemoveElementDialog's history checkbox state into the dialog's HistoryOptions each time
 * the user toggles it, so the caller's options object carries the final choice.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

@SuppressWarnings("all")
class RemoveElementHistoryListener extends SelectionAdapter {
    final Button button;
    final RemoveElementDialog owner;

    RemoveElementHistoryListener(RemoveElementDialog owner, Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.historyOptions.setAddToHistory(button.getSelection());
    }
}
