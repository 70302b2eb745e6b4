package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Helpers for context menus that are filled afresh each time they open.
 */
public final class MenuHelper {

    private MenuHelper() {
    }

    /** Ends the group of items already in the menu (the connection manager's menus), as {@link #prepare} does. */
    public static void clearMenu(Menu menu) {
        prepare(menu);
    }

    /** Disposes all items of the menu. */
    public static void clear(Menu menu) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
    }

    /** Readies the menu for a new group of items: a separator after the items already there. */
    public static void prepare(Menu menu) {
        int count = menu.getItemCount();
        if (count > 0 && (menu.getItem(count - 1).getStyle() & SWT.SEPARATOR) == 0) {
            new MenuItem(menu, SWT.SEPARATOR);
        }
    }
}
