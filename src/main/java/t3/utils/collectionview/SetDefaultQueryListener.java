package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;

/**
 * Stores the current query as the default query of the collection.
 */
class SetDefaultQueryListener extends SelectionAdapter {

    final AbstractCollectionTab owner;

    SetDefaultQueryListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusedTab = TabId.TOP_LEVEL_TAB;
        owner.saveDefaultQuery();
    }
}
