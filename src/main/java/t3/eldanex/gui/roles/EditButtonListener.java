package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the selected role, to edit it or, for a built-in role, to view it.
 */
class EditButtonListener extends SelectionAdapter {
  final RoleManagerPanel rolePanel;

  EditButtonListener(RoleManagerPanel rolePanel) {
    this.rolePanel = rolePanel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    rolePanel.editRole();
  }
}
