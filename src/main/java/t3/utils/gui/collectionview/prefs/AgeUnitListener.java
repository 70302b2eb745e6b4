package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Any selection makes the referenced panel recompute its age limits.
 */
class AgeUnitListener extends SelectionAdapter {
    final CollectionHistoryPanel accountInfo;

    AgeUnitListener(CollectionHistoryPanel accountInfo) {
        this.accountInfo = accountInfo;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        accountInfo.updateAgeLimits();
    }
}
