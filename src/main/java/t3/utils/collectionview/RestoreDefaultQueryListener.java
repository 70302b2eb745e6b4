/*
 * A selection handler that records the top-level tab as the owner's focused tab and then calls the
 * owner's restoreDefaultQuery; it keeps no state beyond the reference to the owning tab.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;

/**
 * Puts the collection's default query back into the query editors.
 */
class RestoreDefaultQueryListener extends SelectionAdapter {

    final AbstractCollectionTab owner;

    RestoreDefaultQueryListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusedTab = TabId.TOP_LEVEL_TAB;
        owner.restoreDefaultQuery();
    }
}
