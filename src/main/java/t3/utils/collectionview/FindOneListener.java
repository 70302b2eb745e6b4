package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;

/**
 * Runs "findOne(...)" with the filter and projection of the query editors.
 */
class FindOneListener extends SelectionAdapter {

    final AbstractCollectionTab owner;

    FindOneListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusedTab = TabId.TOP_LEVEL_TAB;
        owner.runFindOne();
    }
}
