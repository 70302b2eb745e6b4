package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;

/**
 * Opens the query options (collation, hint and the other find options).
 */
class QueryOptionsListener extends SelectionAdapter {

    final AbstractCollectionTab owner;

    QueryOptionsListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusedTab = TabId.TOP_LEVEL_TAB;
        owner.openDocumentOptions();
    }
}
