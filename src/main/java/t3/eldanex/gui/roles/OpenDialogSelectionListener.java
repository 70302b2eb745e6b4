/*
 * Opens an account dialog for one duplicate user, using the role panel's shell and role service,
 * and giving it the user's account plus the role panel's connection and database before opening.
 */
package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenDialogSelectionListener extends SelectionAdapter {
  final UserCopyState user;

  final DuplicateUserPanel panel;

  OpenDialogSelectionListener(DuplicateUserPanel panel, UserCopyState user) {
    this.panel = panel;
    this.user = user;
  }

  /* (non-Javadoc)
   * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
   */
  @Override
  public void widgetSelected(SelectionEvent e) {
    // A new dialog is built on each click, so nothing carries over between openings.
    AccountDialog dialog = new AccountDialog(
      panel.rolePanel.getShell(),
      false, panel.rolePanel.roleService);
    dialog.setAccount(user.getUser());
    dialog.setContext(panel.rolePanel.connection, panel.rolePanel.database);
    dialog.open();
  }
}
