package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;

class RunFindQueryListener extends SelectionAdapter {

    final AbstractCollectionTab owner;

    RunFindQueryListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Marks the top-level tab as focused before the query is opened.
        owner.focusedTab = TabId.TOP_LEVEL_TAB;
        owner.runFindQuery();
    }
}
