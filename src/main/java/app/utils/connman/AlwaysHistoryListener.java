/*
 * When the button ends up selected, marks collection history as always on, shows the history
 * options panel and updates the dialog's save button; a deselection does nothing here.
 */
package app.utils.connman;

import org.eclipse.swt.widgets.Button;

import t3.utils.widgets.SwtUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Collection history is always on for the connection; the record options are shown.
 */
class AlwaysHistoryListener extends SelectionAdapter {
    final ConnectionDialog dialog;
    final Button button;

    AlwaysHistoryListener(ConnectionDialog dialog, Button button) {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (button.getSelection()) {
            dialog.collectionHistory.setAlwaysEnabled();
            SwtUtils.setShown(dialog.historyOptionsPanel, true);
            // This runs after the mode change, so the save button reflects the new setting.
            dialog.updateSaveButton();
        }
    }
}
