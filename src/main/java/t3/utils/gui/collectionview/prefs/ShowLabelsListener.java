package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Re-applies the toolbar lock rules when "Show labels" is toggled.
 */
class ShowLabelsListener extends SelectionAdapter {
    final CollectionViewPage owner;

    ShowLabelsListener(CollectionViewPage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateLabelsState();
    }
}
