package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;

/**
 * Shows or hides the projection, sort, skip and limit rows of the query.
 */
class QueryBuilderToggleListener extends SelectionAdapter {

    final AbstractCollectionTab owner;

    QueryBuilderToggleListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusedTab = TabId.TOP_LEVEL_TAB;
        owner.setQueryBuilderShown(!owner.queryBuilderShown);
    }
}
