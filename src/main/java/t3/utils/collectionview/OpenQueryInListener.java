package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;
import app.utils.gui.TabId;

/**
 * The "Open query in..." item: any click opens the menu of the tools the query can be opened in.
 */
class OpenQueryInListener extends SelectionAdapter {

    final Menu menu;
    final AbstractCollectionTab owner;

    OpenQueryInListener(AbstractCollectionTab owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusedTab = TabId.TOP_LEVEL_TAB;
        // The menu opens just under the item, converted to display coordinates.
        Rectangle rect = ((ToolItem) e.widget).getBounds();
        Point pt = new Point(rect.x, rect.y + rect.height);
        pt = owner.actionBar.toDisplay(pt);
        menu.setLocation(pt.x, pt.y);
        menu.setVisible(true);
    }
}
