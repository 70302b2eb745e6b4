/*
 * Pops up the shortcuts context menu at the mouse pointer when the viewer's trigger fires on a
 * row.
 */
package t3.utils.gui.collectionview.prefs;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.widgets.Menu;

import t3.utils.fields.CommandId;
import t3.utils.widgets.ViewerTriggerAdapter;

class ContextMenuListener extends ViewerTriggerAdapter {
    final ShortcutsEditor owner;
    final Menu menu;

    ContextMenuListener(ShortcutsEditor owner, ColumnViewer viewer, Menu menu) {
        super(viewer);
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    protected void onActivated(Object selection) {
        // Only command rows open the menu. A category row, or any other selection such as null,
        // does nothing.
        if (selection instanceof CommandId) {
            menu.setLocation(menu.getDisplay().getCursorLocation());
            menu.setVisible(true);
        }
    }
}
