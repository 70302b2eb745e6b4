/*
 * Listens to a paste dialog's append option. When the button becomes selected it sets the owner's
 * copy mode to append and enables the owner's OK button.
 */
package t3.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class AppendModeListener extends SelectionAdapter {
    final Button button;
    final PasteCollectionDialog owner;

    AppendModeListener(final PasteCollectionDialog owner, final Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Selection events also arrive when the button is cleared, so only the selected state
        // changes anything.
        if (button.getSelection()) {
            // assign this immediately
            owner.copyMode = CopyMode.APPEND;
            owner.okButton.setEnabled(true);
        }
    }
}
