package t3.utils.collectionview;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.TabId;

/**
 * When the query editor gets the focus, the toolbar follows it and commands act on the query part.
 */
class QueryEditorFocusListener extends FocusAdapter {

    final AbstractCollectionTab owner;

    QueryEditorFocusListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.updateToolbarState();
        owner.focusedTab = TabId.TOP_LEVEL_TAB;
    }
}
