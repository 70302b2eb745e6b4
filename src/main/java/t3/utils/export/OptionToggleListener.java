/*
 * Copies a check button's state into the copy dialog's copyValidator flag on each selection event,
 * so the flag follows the button after every toggle.
 */
package t3.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class OptionToggleListener extends SelectionAdapter {
    final Button button;
    final CopyCollectionDialog owner;

    OptionToggleListener(final CopyCollectionDialog owner, final Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        owner.copyValidator = button.getSelection();
    }
}
