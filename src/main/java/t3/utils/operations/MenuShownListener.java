/*
 * Rebuilds a menu's contents each time it is shown by handing it to the view's fillMenu, so the
 * items reflect the view's state at that moment.
 */
package t3.utils.operations;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class MenuShownListener extends MenuAdapter {

    final Menu menu;

    final OperationsView operation;

    MenuShownListener(OperationsView view, Menu menu) {
        super();
        this.operation = view;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent event) {
        operation.fillMenu(menu);
    }
}
