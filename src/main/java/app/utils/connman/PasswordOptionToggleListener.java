/*
 * Keeps the include-passwords option dependent on the include-username option, then regenerates
 * the export URI on every click.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasswordOptionToggleListener extends SelectionAdapter {
    final ExportUriDialog dialog;

    PasswordOptionToggleListener(ExportUriDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Unchecking the username option disables and clears the password option; checking it
        // again only re-enables it and leaves it unchecked.
        if (!this.dialog.includeUsernameButton.getSelection()) {
            this.dialog.includePasswordsButton.setEnabled(false);
            this.dialog.includePasswordsButton.setSelection(false);
        } else {
            this.dialog.includePasswordsButton.setEnabled(true);
        }

        this.dialog.updateUri();
    }
}
