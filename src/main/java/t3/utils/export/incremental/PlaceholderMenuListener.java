/*
 * Pops up the given menu directly below the tool item each time the item is selected, mapping the
 * item's bottom-left corner to screen coordinates.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Opens the menu of placeholders below the tool item, whether its button or its arrow is clicked.
 */
class PlaceholderMenuListener extends SelectionAdapter {
    final ExportOptionsDialog settings;
    final ToolItem item;
    final Menu menu;

    PlaceholderMenuListener(ExportOptionsDialog settings, ToolItem item, Menu menu) {
        this.settings = settings;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Rectangle bounds = item.getBounds();
        // The bounds are relative to the tool bar, so bounds (40, 2, 24, 22) give the tool-bar
        // point (40, 24), which is then mapped to the display.
        Point location = item.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
        menu.setLocation(location);
        menu.setVisible(true);
    }
}
