package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Adds the stage's items to the context menu of a stage editor's text each time it is shown.
 */
class EditorContextMenuListener extends MenuAdapter {
    final StageEditor owner;
    final Menu menu;

    EditorContextMenuListener(StageEditor owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // A separator is added only when the menu already has items.
        if (menu.getItems().length > 0) {
            new MenuItem(menu, SWT.SEPARATOR);
        }
        StageEditor.buildContextMenu(menu, owner.aggregationBuilder, owner.stageEntry);
    }
}
