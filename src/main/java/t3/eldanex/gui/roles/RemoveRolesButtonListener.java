/*
 * Any selection runs removeRoles on the panel held here directly; the event itself is not read.
 */
package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected user-defined roles.
 */
class RemoveRolesButtonListener extends SelectionAdapter {
  final RoleManagerPanel rolePanel;

  RemoveRolesButtonListener(RoleManagerPanel rolePanel) {
    this.rolePanel = rolePanel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    rolePanel.removeRoles();
  }
}
