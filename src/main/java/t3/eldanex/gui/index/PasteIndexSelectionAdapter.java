/*
 * As a SelectionAdapter, only widgetSelected acts; a default selection such as a double click
 * falls to the adapter's empty method.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards the selection to the owner's paste action.
 */
class PasteIndexSelectionAdapter extends SelectionAdapter {
    final IndexManagerTab owner;

    PasteIndexSelectionAdapter(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.onPasteIndex();
    }
}
