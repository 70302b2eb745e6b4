/*
 * A selection handler that first marks the top-level tab as the owning collection tab's focused
 * tab and only then asks that tab to open its query JSON editor.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;

/**
 * Opens the multi-line editor on the query.
 */
class QueryJsonEditorListener extends SelectionAdapter {

    final AbstractCollectionTab owner;

    QueryJsonEditorListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusedTab = TabId.TOP_LEVEL_TAB;
        owner.openQueryJsonEditor();
    }
}
