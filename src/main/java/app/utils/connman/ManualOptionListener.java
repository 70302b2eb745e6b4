package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Choosing manual setup disables the URI box, since no connection string is read then.
 */
class ManualOptionListener extends SelectionAdapter {
    final NewConnectionDialog dialog;

    ManualOptionListener(NewConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (this.dialog.manualOption.getSelection()) {
            this.dialog.uriText.setEnabled(false);
        }
    }
}
