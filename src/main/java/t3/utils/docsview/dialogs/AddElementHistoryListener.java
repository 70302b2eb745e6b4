/*
 * Keeps an AddElementDialog's HistoryOptions in step with its history checkbox by writing the
 * checkbox state into the options object the dialog holds, which is the one its caller passed in.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

@SuppressWarnings("all")
class AddElementHistoryListener extends SelectionAdapter {
    final Button button;
    final AddElementDialog owner;

    AddElementHistoryListener(AddElementDialog owner, Button scrollsync) {
        this.owner = owner;
        this.button = scrollsync;
    }

    /**
     * Copies the checkbox state into AddElementDialog's history options on every toggle.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.historyOptions.setAddToHistory(button.getSelection());
    }
}
