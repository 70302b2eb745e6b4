/*
 * Keeps the collection history's record-deletion flag matching the record-delete check box on each
 * click, then has the dialog update its Save button.
 */
package app.utils.connman;


import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Records document deletions in the collection history of the connection.
 */
class RecordDeleteListener extends SelectionAdapter {
    final ConnectionDialog dialog;

    RecordDeleteListener(ConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The box is read when the event fires, so the flag takes the state the box has after the
        // click.
        dialog.collectionHistory.setRecordDeletion(dialog.recordDeleteButton.getSelection());
        dialog.updateSaveButton();
    }
}
