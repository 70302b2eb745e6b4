/*
 * Selection listener tied to one toolbar item. On each selection it passes that item's id to
 * openItem on the app window, which it reaches through the ConnectionTree owner.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.toolbar.ToolbarItem;

class AppWindowItemAdapter extends SelectionAdapter {
    final ConnectionTree owner;
    final ToolbarItem item;

    AppWindowItemAdapter(ConnectionTree owner, ToolbarItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openItem(item.getId());
    }
}
