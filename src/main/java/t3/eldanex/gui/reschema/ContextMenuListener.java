/*
 * Rebuilds the unit table's context menu every time it opens, offering edit and remove actions
 * that are enabled only while the unit viewer has a selection.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.fields.CommandId;
import t3.utils.shortcuts.KeyBindings;

class ContextMenuListener extends MenuAdapter {
    final ReschemaTab page;
    final Menu menu;

    ContextMenuListener(ReschemaTab s, Menu mm) {
        this.page = s;
        this.menu = mm;
    }

    @Override
    public void menuShown(MenuEvent event) {
        // Disposing the previous items first keeps entries from piling up across showings.
        for (MenuItem i : menu.getItems()) {
            i.dispose();
        }

        // Computed once per showing; the next open rebuilds the menu, so a later selection change
        // is picked up then.
        boolean found = !page.unitViewer.getStructuredSelection().isEmpty();

        MenuItem edit = new MenuItem(menu, SWT.PUSH);
        edit.setText("Edit selected units");
        edit.addSelectionListener(new EditSelectionListener(this));
        // Enter is shown as the edit accelerator, while remove takes its accelerator from the
        // configured key bindings.
        edit.setAccelerator(SWT.CR);
        edit.setImage(ImageRegistry.getImage(IconName.Edit));
        edit.setEnabled(found);

        MenuItem delete = new MenuItem(menu, SWT.PUSH);
        delete.setText("Remove selected units");
        delete.addSelectionListener(new RemoveUnitsListener(this));
        KeyBindings.applyAccelerator(delete, CommandId.GENERAL_REMOVE_ITEM);
        delete.setImage(ImageRegistry.getImage(IconName.Delete));
        delete.setEnabled(found);
    }
}
