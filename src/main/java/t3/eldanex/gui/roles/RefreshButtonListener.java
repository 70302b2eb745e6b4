/*
 * Any selection runs the panel's refresh, listing the roles again; the event itself is not read.
 */
package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Lists the roles again.
 */
class RefreshButtonListener extends SelectionAdapter {
  final RoleManagerPanel rolePanel;

  RefreshButtonListener(RoleManagerPanel rolePanel) {
    this.rolePanel = rolePanel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    rolePanel.refresh();
  }
}
