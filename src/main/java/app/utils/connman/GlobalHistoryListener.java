/*
 * When its button is selected, makes the connection's collection history follow the global
 * default, hides the history options panel and refreshes the Save button.
 */
package app.utils.connman;

import org.eclipse.swt.widgets.Button;

import t3.utils.widgets.SwtUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Collection history of the connection follows the global default.
 */
class GlobalHistoryListener extends SelectionAdapter {
    final ConnectionDialog dialog;
    final Button button;

    GlobalHistoryListener(ConnectionDialog dialog, Button button) {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The event also arrives when the button is cleared; only the selected state changes the
        // setting.
        if (button.getSelection()) {
            dialog.collectionHistory.setUseGlobalDefault();
            SwtUtils.setShown(dialog.historyOptionsPanel, false);
            dialog.updateSaveButton();
        }
    }
}
