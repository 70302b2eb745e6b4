/*
 * Refresh handler bound directly to the history tab; it reloads everything.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
    final CollectionHistoryTab owner;

    RefreshSelectionListener(CollectionHistoryTab tab) {
        owner = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.reloadAll();
    }
}
