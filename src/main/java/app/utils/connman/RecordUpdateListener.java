/*
 * Keeps the collection history's record-update flag matching the record-update check box on each
 * click, then has the dialog update its Save button.
 */
package app.utils.connman;


import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Records document updates in the collection history of the connection.
 */
class RecordUpdateListener extends SelectionAdapter {
    final ConnectionDialog dialog;

    RecordUpdateListener(ConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The flag follows the box's state after the click, not a toggled copy.
        dialog.collectionHistory.setRecordUpdate(dialog.recordUpdateButton.getSelection());
        dialog.updateSaveButton();
    }
}
