/*
 * Any selection runs copyRoles on the role panel reached through menuListener; the event itself is
 * not read.
 */
package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Pastes the copied roles into the panel's database.
 */
class PasteRolesListener extends SelectionAdapter {
  final RoleContextMenuListener menuListener;

  PasteRolesListener(RoleContextMenuListener menuListener) {
    this.menuListener = menuListener;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    menuListener.rolePanel.copyRoles();
  }
}
