package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Lists the roles again under the filter just chosen.
 */
class FilterSelectionListener extends SelectionAdapter {
  final RoleManagerPanel rolePanel;

  FilterSelectionListener(RoleManagerPanel rolePanel) {
    this.rolePanel = rolePanel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    rolePanel.refresh();
  }
}
