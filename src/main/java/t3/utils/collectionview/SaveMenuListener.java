/*
 * Rebuilds the menu on every show: the old items are disposed and two new push items are created,
 * each forwarding its selection to the owning collection tab's saveQuery or saveQueryAs.
 */
package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Fills the menu of the "Save query" item each time it opens: save, or save under a new name.
 */
class SaveMenuListener extends MenuAdapter {

    final AbstractCollectionTab owner;
    final Menu menu;

    SaveMenuListener(AbstractCollectionTab owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Disposing the earlier items first stops the menu from gaining another pair of entries
        // each time it opens.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        MenuItem save = new MenuItem(menu, SWT.PUSH);
        save.setText("Save query");
        save.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> owner.saveQuery()));
        MenuItem saveAs = new MenuItem(menu, SWT.PUSH);
        saveAs.setText("Save query as...");
        saveAs.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> owner.saveQueryAs()));
    }
}
