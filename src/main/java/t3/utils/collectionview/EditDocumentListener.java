/*
 * Records the results part as focused when its button is selected, then starts editing the
 * selected document.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;

/**
 * Opens the selected document for editing.
 */
class EditDocumentListener extends SelectionAdapter {

    final AbstractCollectionTab owner;

    EditDocumentListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The focus is set before editDocument runs, so the tab already marks the results part as
        // focused.
        owner.focusedTab = TabId.RESULTS_TAB;
        owner.editDocument();
    }
}
