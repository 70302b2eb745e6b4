/*
 * Forwards a selection on the widget it is attached to straight to the role panel's addRole;
 * nothing from the event is read.
 */
package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddRoleListener extends SelectionAdapter {

  final RoleManagerPanel rolePanel;

  AddRoleListener(RoleManagerPanel rolePanel) {
    this.rolePanel = rolePanel;
  }

  /* (non-Javadoc)
   * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
   */
  @Override
  public void widgetSelected(SelectionEvent e) {
    rolePanel.addRole();
  }
}
