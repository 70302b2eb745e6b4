package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the selected role, to edit it or, for a built-in role, to view it.
 */
class EditRoleListener extends SelectionAdapter {
  final RoleContextMenuListener menuListener;

  EditRoleListener(RoleContextMenuListener menuListener) {
    this.menuListener = menuListener;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    menuListener.rolePanel.editRole();
  }
}
