/*
 * On selection, clears the copy dialog's current selection and then runs its user copy, in that
 * order.
 */
package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelAndCopySelectionListener extends SelectionAdapter {
  final CopyUsersDialog controller;
  
  CancelAndCopySelectionListener(CopyUsersDialog controller) {
    this.controller = controller;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    this.controller.clearSelection();
    this.controller.copyUsers();
  }

}
