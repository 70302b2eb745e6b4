package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;
import t3.utils.editactions.EditAction;

/**
 * Runs an edit action (cut, copy, paste...) of a query editor's context menu.
 */
class EditActionListener extends SelectionAdapter {

    final AbstractCollectionTab owner;
    final EditAction action;

    EditActionListener(AbstractCollectionTab owner, EditAction action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusedTab = TabId.TOP_LEVEL_TAB;
        action.execute();
    }
}
