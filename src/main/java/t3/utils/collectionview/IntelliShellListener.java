/*
 * Opens the query from the editors in IntelliShell when its button is selected, after marking the
 * query part as focused.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;

/**
 * Opens the query of the editors in IntelliShell.
 */
class IntelliShellListener extends SelectionAdapter {

    final AbstractCollectionTab owner;

    IntelliShellListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The focus is set before runScriptQuery, so the tab already treats the query part as
        // focused when the script query runs.
        owner.focusedTab = TabId.TOP_LEVEL_TAB;
        owner.runScriptQuery();
    }
}
