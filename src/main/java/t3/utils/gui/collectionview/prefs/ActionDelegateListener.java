package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Re-applies the toolbar lock rules when "Show labels" is toggled.
 */
class ActionDelegateListener extends SelectionAdapter {
    final CollectionViewPage owner;

    ActionDelegateListener(CollectionViewPage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateLabelsState();
    }
}
