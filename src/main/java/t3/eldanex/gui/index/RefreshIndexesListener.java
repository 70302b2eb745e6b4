package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Reloads the index list, keeping the selected index selected.
 */
class RefreshIndexesListener extends SelectionAdapter {
    final IndexManagerTab owner;

    RefreshIndexesListener(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.refreshIndexes(null);
    }
}
