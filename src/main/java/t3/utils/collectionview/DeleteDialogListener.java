/*
 * Opens the remove dialog for the owning tab, first moving focus to the results tab rather than
 * the top-level tab that the count and edit listeners set.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;

/**
 * Opens the remove dialog on the documents of the result.
 */
class DeleteDialogListener extends SelectionAdapter {

    final AbstractCollectionTab owner;

    DeleteDialogListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusedTab = TabId.RESULTS_TAB;
        owner.showRemoveDialog(false);
    }
}
