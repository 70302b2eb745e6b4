/*
 * Has the owning CollectionHistoryPanel recompute its age limits through updateAgeLimits on every
 * selection event it receives.
 */
package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AgeUnitListener extends SelectionAdapter {
    final CollectionHistoryPanel owner;

    AgeUnitListener(CollectionHistoryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateAgeLimits();
    }
}
