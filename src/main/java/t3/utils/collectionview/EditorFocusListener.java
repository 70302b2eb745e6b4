package t3.utils.collectionview;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.TabId;

/**
 * When one of the query's text boxes gets the focus, the toolbar follows it and commands act on
 * the query part.
 */
class EditorFocusListener extends FocusAdapter {

    final AbstractCollectionTab owner;
    final StyledText target;

    EditorFocusListener(AbstractCollectionTab owner, StyledText target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.updateToolbarState();
        owner.focusedTab = TabId.TOP_LEVEL_TAB;
    }
}
