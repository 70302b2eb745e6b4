/*
 * Rebuilds the field table's context menu each time it is requested, offering Move up and Move
 * down for a single selected row. The table's menu is reused while it is live; otherwise a new
 * pop-up menu is created, attached to the table and disposed with it. Old items are disposed
 * before new ones are added, the first row gets no Move up and the last row gets no Move down.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.AcceleratorMenuItem;
import t3.utils.widgets.SwtUtils;

class FieldMenuListener implements MenuDetectListener {
    final TextIndexPanel panel;

    FieldMenuListener(TextIndexPanel owner) {
        this.panel = owner;
    }

    @Override
    public void menuDetected(MenuDetectEvent e) {
        int selectionCount = this.panel.fieldTable.getSelection().length;
        // With no selection, or with several selected rows, the menu is left as it is.
        if (selectionCount == 1) {
            boolean isFirstSelected = this.panel.fieldTable.getItems()[0] == this.panel.fieldTable.getSelection()[0];
            boolean isLastSelected = this.panel.fieldTable.getItems()[this.panel.fieldTable.getItemCount() - 1] == this.panel.fieldTable.getSelection()[0];
            Menu existingMenu = this.panel.fieldTable.getMenu();
            Menu contextMenu = existingMenu != null && !existingMenu.isDisposed() ? existingMenu : new Menu(this.panel.fieldTable.getShell(), SWT.POP_UP);
            if (contextMenu != existingMenu) {
                this.panel.fieldTable.addDisposeListener(event -> contextMenu.dispose());
                this.panel.fieldTable.setMenu(contextMenu);
            }
            if (!SwtUtils.isDisposed(contextMenu)) {
                MenuItem[] removeMenuItems = contextMenu.getItems();
                for (MenuItem p : removeMenuItems) {
                    p.dispose();
                }
            }
            if (!isFirstSelected) {
                // The selection index is read when the item is clicked, so with row 3 selected
                // this calls moveField(3, 2, MOVE_UP).
                AcceleratorMenuItem.createWithoutIcon("Move up", contextMenu, event -> this.panel.moveField(this.panel.fieldTable.getSelectionIndex(), this.panel.fieldTable.getSelectionIndex() - 1, TextIndexPanel.MOVE_UP));
            }
            if (!isLastSelected) {
                AcceleratorMenuItem.createWithoutIcon("Move down", contextMenu, event -> this.panel.moveField(this.panel.fieldTable.getSelectionIndex(), this.panel.fieldTable.getSelectionIndex() + 1, TextIndexPanel.MOVE_DOWN));
            }
        }
    }
}
