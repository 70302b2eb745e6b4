/*
 * Relays the viewer's context-menu show and hide events to every TableEventListener, clearing the
 * menu before each showing.
 */
package app.utils.pagedtable;

import java.util.function.Consumer;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

class MenuCallbackAdapter extends MenuAdapter {
    final TableColumnViewer columnViewer;

    MenuCallbackAdapter(TableColumnViewer columnViewer) {
        this.columnViewer = columnViewer;
    }

    public void menuHidden(MenuEvent event) {
        this.columnViewer.listeners.forEach((Consumer<TableEventListener>) listener -> {
            listener.onMenuHide(columnViewer.menu);
        });
    }

    @Override
    public void menuShown(MenuEvent event) {
        // Each existing item is disposed before the listeners get onMenuShow, so every showing is
        // built from an empty menu and entries do not pile up across showings.
        MenuItem[] items = this.columnViewer.menu.getItems();
        MenuItem[] toDispose = items;
        int count = items.length;

        for (int i = 0; i < count; ++i) {
            MenuItem item = toDispose[i];
            item.dispose();
        }

        columnViewer.listeners.forEach((Consumer<TableEventListener>) listener -> {
            listener.onMenuShow(columnViewer.menu);
        });
    }
}
