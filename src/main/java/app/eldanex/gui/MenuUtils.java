package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Helpers for building menus.
 */
public final class MenuUtils {

    private MenuUtils() {
    }

    public static MenuItem addSeparator(Menu menu) {
        return new MenuItem(menu, SWT.SEPARATOR);
    }

    /** Disposes all items of the menu. */
    public static void clearItems(Menu menu) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
    }

    /** Closes the group of query items with a separator before the file items that follow. */
    public static void addCommonItems(Menu menu) {
        addSeparator(menu);
    }

    /** Adds the group's entries to the menu, each running its action when picked. */
    public static void addItems(Menu menu, MenuItemGroup group) {
        for (MenuItemGroup.Item entry : group.items) {
            if (entry.text == null) {
                addSeparator(menu);
                continue;
            }
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(entry.text);
            item.setEnabled(entry.enabled);
            item.addListener(SWT.Selection, e -> entry.action.run());
        }
    }
}
