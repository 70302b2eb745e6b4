package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;
import app.utils.gui.TabId;

/**
 * The "Set default query" item: its arrow opens the default query menu, a click on the body sets the current query as the default.
 */
class DefaultQueryDropdownListener extends SelectionAdapter {

    final Menu menu;
    final AbstractCollectionTab owner;

    DefaultQueryDropdownListener(AbstractCollectionTab owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusedTab = TabId.TOP_LEVEL_TAB;
        // SWT.ARROW means the arrow part was clicked. The menu then opens just under the item,
        // converted to display coordinates.
        if (e.detail == SWT.ARROW) {
            Rectangle rect = ((ToolItem) e.widget).getBounds();
            Point pt = new Point(rect.x, rect.y + rect.height);
            pt = owner.actionBar.toDisplay(pt);
            menu.setLocation(pt.x, pt.y);
            menu.setVisible(true);
        } else {
            owner.saveDefaultQuery();
        }
    }
}
