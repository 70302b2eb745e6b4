package t3.eldanex.gui.roles;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Keeps the edit and remove buttons in step with the selected roles.
 */
class RoleSelectionListener implements ISelectionChangedListener {
  final RoleManagerPanel rolePanel;

  RoleSelectionListener(RoleManagerPanel rolePanel) {
    this.rolePanel = rolePanel;
  }

  @Override
  public void selectionChanged(SelectionChangedEvent event) {
    rolePanel.updateButtons();
  }
}
