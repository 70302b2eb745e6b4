/*
 * Rebuilds the role table's context menu each time it opens. It adds one revoke item whose label
 * follows the number of selected roles and whose enabled state follows the Remove Role button.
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

class RevokeRolesMenuListener extends MenuAdapter {
    final Menu menu;
    final RoleDialog owner;


    RevokeRolesMenuListener(RoleDialog owner, Menu menu) {
            this.owner = owner;
            this.menu = menu;
        }

        @Override
        public void menuShown(MenuEvent event) {
            // Items from the previous showing are disposed first, so they never pile up.
            for(MenuItem me : menu.getItems()) {
                me.dispose();
            }
            TableItem[] selected = owner.roleTable.getSelection();
            if(null==selected) {
                return;
            }
            AcceleratorMenuItem removeItem = new AcceleratorMenuItem(menu, SWT.NONE);
            // One selected row gives Revoke Role, and zero or several give Revoke Roles.
            removeItem.setText((1==selected.length)?"Revoke Role":"Revoke Roles");
            removeItem.setEnabled(selected.length>0);
            ShortcutBinder.applyAccelerator(removeItem, CommandId.GENERAL_REMOVE_ITEM);
            // This later call decides the item's final state by copying it from removeRoleButton.
            removeItem.setEnabled(owner.removeRoleButton.isEnabled());
            removeItem.addSelectionListener(new RemoveRolesItemListener(this));
        }
}
