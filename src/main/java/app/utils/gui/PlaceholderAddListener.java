/*
 * Places the given menu on screen just below the tool item that was clicked and shows it. The item
 * is taken from the event itself, so the listener works for any tool item it is attached to.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Opens the placeholder menu under the field's placeholder button.
 */
class PlaceholderAddListener extends SelectionAdapter {

    final PlaceholderTextField owner;
    final Menu menu;

    PlaceholderAddListener(PlaceholderTextField owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ToolItem item = (ToolItem) e.widget;
        Rectangle bounds = item.getBounds();
        // The item's bounds are relative to its toolbar. toDisplay turns the bottom-left corner
        // into the screen coordinates that Menu.setLocation expects.
        Point location = item.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
        menu.setLocation(location);
        menu.setVisible(true);
    }
}
