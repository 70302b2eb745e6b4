/*
 * As a SelectionAdapter, only a plain selection opens the details; default selection events such
 * as Enter fall to the adapter's empty method.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards the selection to the owner's view-details action.
 */
class ViewDetailsSelectionAdapter extends SelectionAdapter {
    final IndexManagerTab owner;

    ViewDetailsSelectionAdapter(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.onViewDetails();
    }
}
