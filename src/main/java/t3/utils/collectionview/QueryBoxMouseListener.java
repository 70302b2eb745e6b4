package t3.utils.collectionview;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

import app.utils.gui.TabId;

/**
 * A click in a query box makes the toolbar and the commands act on the query part, also when the
 * box already had the focus.
 */
class QueryBoxMouseListener extends MouseAdapter {

    final AbstractCollectionTab owner;
    final StyledText target;

    QueryBoxMouseListener(AbstractCollectionTab owner, StyledText target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        owner.focusedTab = TabId.TOP_LEVEL_TAB;
        owner.updateToolbarState();
    }
}
