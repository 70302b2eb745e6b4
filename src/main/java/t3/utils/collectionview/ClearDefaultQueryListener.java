/*
 * On selection, marks the top-level tab as focused on the owning tab and then asks that tab to
 * clear its default query, in that order.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;

class ClearDefaultQueryListener extends SelectionAdapter {

    final AbstractCollectionTab owner;

    ClearDefaultQueryListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        owner.focusedTab = TabId.TOP_LEVEL_TAB;
        owner.clearDefaultQuery();
    }
}
