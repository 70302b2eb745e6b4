/*
 * Forwards any selection on its widget to the user roles dialog's copyUsers; the event itself is
 * not read.
 */
package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyUsersListener extends SelectionAdapter {

  final UserRolesDialog dialog;

  CopyUsersListener(UserRolesDialog dialog) {
    this.dialog = dialog;
  }

  /* (non-Javadoc)
   * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
   */
  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.copyUsers();
  }
}
