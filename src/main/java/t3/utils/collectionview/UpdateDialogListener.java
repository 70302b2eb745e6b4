/*
 * A selection handler that, unlike the query-part listeners, marks the results tab as focused
 * before asking the owning tab to show the update dialog, passing false.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;

/**
 * Opens the update dialog on the documents of the result.
 */
class UpdateDialogListener extends SelectionAdapter {

    final AbstractCollectionTab owner;

    UpdateDialogListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusedTab = TabId.RESULTS_TAB;
        owner.showUpdateDialog(false);
    }
}
