package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Sets the size limits of the spinner for the unit chosen.
 */
class SizeUnitListener extends SelectionAdapter {
    final CollectionHistoryPanel owner;

    SizeUnitListener(CollectionHistoryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateSizeLimits();
    }
}
