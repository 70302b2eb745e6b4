/*
 * Passes the state of the owner's updateCheckbox to setUpdateRecording on each selection, reading
 * that checkbox rather than the event's widget.
 */
package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Follows the "Record document update" box.
 */
class UpdateRecordingListener extends SelectionAdapter {
    final CollectionHistoryPanel owner;

    UpdateRecordingListener(CollectionHistoryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setUpdateRecording(owner.updateCheckbox.getSelection());
    }
}
