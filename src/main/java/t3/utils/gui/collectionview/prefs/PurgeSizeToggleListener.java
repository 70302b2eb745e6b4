package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Follows the "purge by size" box: the size amount and unit can be edited only while it is ticked.
 */
class PurgeSizeToggleListener extends SelectionAdapter {
    final CollectionHistoryPanel owner;

    PurgeSizeToggleListener(CollectionHistoryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.purgeBySize = owner.purgeSizeCheckbox.getSelection();
        owner.sizeAmountSpinner.setEnabled(owner.purgeBySize);
        owner.sizeUnitCombo.setEnabled(owner.purgeBySize);
    }
}
