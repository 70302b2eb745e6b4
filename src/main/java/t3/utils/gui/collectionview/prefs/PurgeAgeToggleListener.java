package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Follows the "purge by age" box: the age amount and unit can be edited only while it is ticked.
 */
class PurgeAgeToggleListener extends SelectionAdapter {
    final CollectionHistoryPanel owner;

    PurgeAgeToggleListener(CollectionHistoryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.purgeOldItems = owner.purgeAgeCheckbox.getSelection();
        owner.ageAmountCombo.setEnabled(owner.purgeOldItems);
        owner.ageUnitCombo.setEnabled(owner.purgeOldItems);
    }
}
