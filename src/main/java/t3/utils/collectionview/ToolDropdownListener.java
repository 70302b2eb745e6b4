package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

import app.utils.gui.TabId;

/**
 * Handles both halves of the save dropdown tool item and marks the top-level tab as focused first.
 */
class ToolDropdownListener extends SelectionAdapter {

    final Menu menu;
    final AbstractCollectionTab owner;


    ToolDropdownListener(AbstractCollectionTab owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusedTab = TabId.TOP_LEVEL_TAB;
        // SWT.ARROW means the arrow part was clicked. The menu then opens just under the save
        // item, converted to display coordinates. A click on the body saves the query.
        if (e.detail == SWT.ARROW) {
            Rectangle rect = owner.saveItem.getBounds();
            Point pt = new Point(rect.x, rect.y + rect.height);
            pt = owner.actionBar.toDisplay(pt);
            menu.setLocation(pt.x, pt.y);
            menu.setVisible(true);
        } else {
            owner.saveQuery();
        }
    }
}
