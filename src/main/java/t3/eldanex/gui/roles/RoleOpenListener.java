package t3.eldanex.gui.roles;

import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.OpenEvent;

/**
 * A double-click on a role opens it, like the edit button.
 */
class RoleOpenListener implements IOpenListener {
  final RoleManagerPanel rolePanel;

  RoleOpenListener(RoleManagerPanel rolePanel) {
    this.rolePanel = rolePanel;
  }

  @Override
  public void open(OpenEvent event) {
    rolePanel.editRole();
  }
}
