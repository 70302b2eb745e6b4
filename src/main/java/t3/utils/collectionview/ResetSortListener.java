package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;

class ResetSortListener extends SelectionAdapter {

    final AbstractCollectionTab owner;

    ResetSortListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusedTab = TabId.TOP_LEVEL_TAB;
        // Applies sort value 0 to the current sort column and then runs the search again with it.
        owner.applySort(owner.sortColumn, 0);
        owner.runSearch();
    }
}
