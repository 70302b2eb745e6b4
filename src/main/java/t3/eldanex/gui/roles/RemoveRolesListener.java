/*
 * Any selection runs removeRoles on the role panel reached through menuListener's rolePanel field;
 * the event is not read.
 */
package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected user-defined roles.
 */
class RemoveRolesListener extends SelectionAdapter {
  final RoleContextMenuListener menuListener;

  RemoveRolesListener(RoleContextMenuListener menuListener) {
    this.menuListener = menuListener;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    menuListener.rolePanel.removeRoles();
  }
}
