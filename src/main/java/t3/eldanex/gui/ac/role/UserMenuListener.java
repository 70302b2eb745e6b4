/*
 * Rebuilds the grantee table's context menu from the current selection each time it opens. The
 * menu holds an Open User item, enabled for exactly one row, and a Remove item, enabled for one or
 * more rows and bound to the general remove shortcut.
 */
package t3.eldanex.gui.ac.role;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import app.utils.gui.AcceleratorMenuItem;

class UserMenuListener extends MenuAdapter {
    final Menu menu;
    final RoleDialog owner;

    UserMenuListener(RoleDialog owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent event) {
        // Old items are disposed first, so each showing starts from an empty menu.
        for(MenuItem me : menu.getItems()) {
            me.dispose();
        }
        TableItem[] selected = owner.granteeTable.getSelection();
        if(null==selected) {
            return;
        }
        AcceleratorMenuItem openItem = new AcceleratorMenuItem(menu, SWT.NONE);
        openItem.setText("Open User...");
        // Opening needs exactly one user, so with two rows selected the item stays disabled.
        openItem.setEnabled(1==selected.length);
        openItem.addSelectionListener(new EditGranteeItemListener(this));
        AcceleratorMenuItem removeItem = new AcceleratorMenuItem(menu, SWT.NONE);
        removeItem.setText("Remove");
        removeItem.setEnabled(selected.length>0);
        ShortcutBinder.applyAccelerator(removeItem, CommandId.GENERAL_REMOVE_ITEM);
        removeItem.addSelectionListener(new RemoveGranteesItemListener(this));
    }
}
