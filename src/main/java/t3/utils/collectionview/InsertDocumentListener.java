package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;

/**
 * Opens the dialog that inserts a new document into the collection.
 */
class InsertDocumentListener extends SelectionAdapter {

    final AbstractCollectionTab owner;

    InsertDocumentListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusedTab = TabId.RESULTS_TAB;
        owner.insertDocument();
    }
}
