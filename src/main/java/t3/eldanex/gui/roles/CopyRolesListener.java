package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected user-defined roles, to paste them into this or another database.
 */
class CopyRolesListener extends SelectionAdapter {
  final RoleContextMenuListener menuListener;

  CopyRolesListener(RoleContextMenuListener menuListener) {
    this.menuListener = menuListener;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    menuListener.rolePanel.captureSelection();
  }
}
