package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Sets the size limits of the spinner for the unit chosen.
 */
class ReloadListener2 extends SelectionAdapter {
    final CollectionHistoryPanel owner;

    ReloadListener2(CollectionHistoryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateSizeLimits();
    }
}
