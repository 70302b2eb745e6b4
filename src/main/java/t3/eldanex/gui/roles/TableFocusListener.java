package t3.eldanex.gui.roles;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * When the roles table gets the focus, the buttons follow its selection again.
 */
class TableFocusListener extends FocusAdapter {
  final RoleManagerPanel rolePanel;

  TableFocusListener(RoleManagerPanel rolePanel) {
    this.rolePanel = rolePanel;
  }

  @Override
  public void focusGained(FocusEvent e) {
    rolePanel.updateButtons();
  }
}
