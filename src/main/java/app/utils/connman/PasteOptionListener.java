package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Choosing to paste a connection string makes the URI box editable again and puts the cursor in
 * it.
 */
class PasteOptionListener extends SelectionAdapter {
    final NewConnectionDialog dialog;

    PasteOptionListener(NewConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (this.dialog.pasteOption.getSelection()) {
            this.dialog.uriText.setEnabled(true);
            this.dialog.uriText.setFocus();
        }
    }
}
