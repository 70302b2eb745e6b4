/*
 * Pops up a menu just under a toolbar item when the item is selected, after ending any edit in
 * progress in the view.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class DropDownMenuListener extends SelectionAdapter
{
    final ToolItem item;
    final ToolBar  bar;
    final Menu     menu;
    final GridFsView   view;

    DropDownMenuListener(final GridFsView view, final ToolItem item, final ToolBar bar, final Menu menu)
    {
        this.view = view;
        this.item = item;
        this.bar = bar;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        view.finishEditing();

        final Rectangle itemBounds;
        final Point location;
        final Point mloc;

        itemBounds = item.getBounds();
        // Item bounds are relative to the toolbar, so the bottom-left corner is taken first:
        // bounds x=40, y=2, height=22 give (40, 24).
        location = new Point(itemBounds.x,itemBounds.y + itemBounds.height);

        // Show the menu right below the tool item
        mloc = bar.toDisplay(location);

        // Menu.setLocation expects display coordinates, which is why the point was converted with
        // bar.toDisplay just before.
        menu.setLocation(mloc.x, mloc.y);
        menu.setVisible(true);
    }
}
