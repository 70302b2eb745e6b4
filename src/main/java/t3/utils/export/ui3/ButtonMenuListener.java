package t3.utils.export.ui3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The arrow button of a {@link ConnectionPanel}: refills the menu for the current connection state
 * and opens it below the button.
 */
class ButtonMenuListener extends SelectionAdapter {
    final ConnectionPanel panel;
    final Menu menu;
    final TreeActions actions;

    ButtonMenuListener(ConnectionPanel panel, Menu menu, TreeActions actions) {
        this.panel = panel;
        this.menu = menu;
        this.actions = actions;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        panel.fillMenu(menu, actions);
        Rectangle bounds = panel.menuButton.getBounds();
        Point pt = panel.menuButton.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
        menu.setLocation(pt.x, pt.y);
        menu.setVisible(true);
    }
}
