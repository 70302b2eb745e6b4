package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;

class RunFindListener extends SelectionAdapter {

    final AbstractCollectionTab owner;

    RunFindListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusedTab = TabId.TOP_LEVEL_TAB;
        // Loads the first page of the query and then logs the run.
        owner.loadDocuments(owner.pageSize, 0);
        owner.logRun();
    }
}
