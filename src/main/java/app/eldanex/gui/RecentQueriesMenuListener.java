/*
 * Rebuilds a dropdown menu each time it is shown. The menu holds a file item from the owner, then
 * up to ten sorted saved resources, each wired to a bookmark-loading listener. When the shell has
 * a tab manager, it also holds an entry that opens the query manager. Because the items are
 * recreated on every show, the list reflects the query handler's resources at that moment.
 */
package app.eldanex.gui;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import app.sharing.Connection2;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.aq.tabfolder.TabFolderContainer;

class RecentQueriesMenuListener extends MenuAdapter {
    RecentQueriesMenuListener(LoadQueryButton owner, Menu menu, Shell shell) {
        this.owner = owner;
        this.menu = menu;
        this.shell = shell;
    }

    @Override
    public void menuShown(MenuEvent e) {

        //Dispose existing menu items every time the menu is shown
        for (MenuItem item : menu.getItems()) {
            // Clearing first stops items from piling up when the menu is shown again and again.
            item.dispose();
        }

        owner.addFileMenuItem(menu);
        // Takes the first ten entries in the order listSortedResources returns them. Fewer entries
        // give a shorter list, and an empty result leaves only the file item and a separator.
        List recentConnections = owner.queryHandler.listSortedResources()
                .stream()
                .limit(10L)
                .toList();   // limit quick load to 10 entries
        MenuUtils.addSeparator(menu);
        // Each entry is cast to Connection2 and gets its display name, its icon from the registry
        // and a listener bound to that entry.
        recentConnections.forEach((Consumer<Connection2>) x -> {
            MenuItem item = new MenuItem(menu, SWT.NONE);
            item.setText(x.getDisplayName());
            item.setImage(ImageRegistry.get(x.getIcon()));
            item.addSelectionListener(new LoadQueryBookmarkListener(this, x));
        });

        if (TabFolderContainer.getManager(shell) != null) // do we have tabs?
        {
            // Without a tab manager on this shell, the menu ends after the recent entries and no
            // query manager item is added.
            MenuUtils.addSeparator(menu);
            AcceleratorMenuItem item = new AcceleratorMenuItem(menu, SWT.NONE);
            item.setText("Open Query Manager");
            item.setImage(ImageRegistry.get(IconName.OpenQueryManager));
            item.addSelectionListener(new OpenQueryManagerListener(this));
        }
    }


    final LoadQueryButton owner;

    final Menu menu;

    final Shell shell;
}
