/*
 * Rebuilds the history table's context menu each time it opens. It disposes the old items, shows
 * nothing when no row is selected, and otherwise adds Refresh, Restore documents, Remove from
 * history and Empty history. Each item's enabled state mirrors the matching toolbar item on the
 * owning tab at the moment the menu is shown.
 */
package app.history.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.AcceleratorMenuItem;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;

class HistoryMenuListener extends MenuAdapter {
    final Menu menu;
    final CollectionHistoryTab owner;

    HistoryMenuListener(CollectionHistoryTab tab, Menu menu) {
        owner = tab;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        MenuItem[] items = menu.getItems();

        // Items are recreated on every show, so their enabled flags can never go stale between
        // openings.
        for (MenuItem item : items) {
            item.dispose();
        }

        // With no selected row the menu stays empty, because every item has just been disposed.
        if (owner.historyTable.getSelectionCount() == 0) {
            return;
        }

        AcceleratorMenuItem refreshItem = new AcceleratorMenuItem(menu, 0);
        ShortcutBinder.applyAccelerator(refreshItem, CommandId.MAIN_MENU_VIEW_REFRESH_VIEW);
        refreshItem.setText("Refresh");
        // Copies the toolbar state instead of computing it again, so the menu and the toolbar
        // always agree.
        refreshItem.setEnabled(owner.refreshItem.getEnabled());
        refreshItem.addSelectionListener(new RefreshMenuListener(this));

        AcceleratorMenuItem recoverItem = new AcceleratorMenuItem(menu, 0);
        recoverItem.setText("Restore documents");
        recoverItem.setEnabled(owner.restoreItem.getEnabled());
        recoverItem.setAccelerator(SWT.CR);
        recoverItem.addSelectionListener(new AsyncRunListener(this));

        AcceleratorMenuItem removeFromHistoryItem = new AcceleratorMenuItem(menu, SWT.NONE);
        removeFromHistoryItem.setText("Remove from history");
        // Follows the restore tool item's enabled state, not a state of its own.
        removeFromHistoryItem.setEnabled(owner.restoreItem.getEnabled());
        ShortcutBinder.applyAccelerator(removeFromHistoryItem, CommandId.GENERAL_REMOVE_ITEM);
        removeFromHistoryItem.addSelectionListener(new RemoveSelectedListener(owner));

        AcceleratorMenuItem emptyHistoryItem = new AcceleratorMenuItem(menu, SWT.NONE);
        emptyHistoryItem.setText("Empty history");
        emptyHistoryItem.setEnabled(owner.emptyItem.getEnabled());
        emptyHistoryItem.setAccelerator(SWT.SHIFT | SWT.DEL);
        emptyHistoryItem.addSelectionListener(new EmptyHistoryListener(owner));
    }
}
