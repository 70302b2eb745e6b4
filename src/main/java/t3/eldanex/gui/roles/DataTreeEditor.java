package t3.eldanex.gui.roles;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * When the roles table gets the focus, the buttons follow its selection again.
 */
class DataTreeEditor extends FocusAdapter {
  final RoleManagerPanel rolePanel;

  DataTreeEditor(RoleManagerPanel rolePanel) {
    this.rolePanel = rolePanel;
  }

  @Override
  public void focusGained(FocusEvent e) {
    rolePanel.updateButtons();
  }
}
