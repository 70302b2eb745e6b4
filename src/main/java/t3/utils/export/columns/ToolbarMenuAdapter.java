/*
 * Has the owning CollectionTreePanel fill its context menu each time the menu is about to be
 * shown.
 */
package t3.utils.export.columns;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

class ToolbarMenuAdapter extends MenuAdapter {
    final CollectionTreePanel owner;

    ToolbarMenuAdapter(CollectionTreePanel owner) {
        this.owner = owner;
    }

    @Override
    public void menuShown(MenuEvent e) {
        owner.fillContextMenu();
    }
}
