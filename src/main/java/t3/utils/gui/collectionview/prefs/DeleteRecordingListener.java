/*
 * Keeps the collection-history panel's delete-recording setting in step with its checkbox.
 */
package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteRecordingListener extends SelectionAdapter {
    final CollectionHistoryPanel owner;

    DeleteRecordingListener(CollectionHistoryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Reads the checkbox state at the moment of the click and passes it straight to the panel.
        owner.setDeleteRecording(owner.deleteCheckbox.getSelection());
    }
}
