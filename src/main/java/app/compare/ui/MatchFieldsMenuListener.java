package app.compare.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The context menu of the match fields table, built anew each time it opens: Add, and Remove while
 * rows are selected.
 */
class MatchFieldsMenuListener extends MenuAdapter {
    final ComparisonConfigDialog owner;
    final Menu menu;

    MatchFieldsMenuListener(ComparisonConfigDialog owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        MenuItem add = new MenuItem(menu, SWT.PUSH);
        add.setText("&Add");
        add.addSelectionListener(new AddMatchFieldListener(owner));
        MenuItem remove = new MenuItem(menu, SWT.PUSH);
        remove.setText("R&emove");
        remove.setEnabled(owner.matchFieldsTable.getSelectionCount() > 0);
        remove.addSelectionListener(new RemoveMatchFieldListener(owner));
    }
}
