/*
 * Maps the list's selected index to the same position in the controller's items, stores that as
 * the selected user and updates the view; index -1 (no selection) is ignored, and the list and
 * items must stay in the same order.
 */
package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UserSelectionListener extends SelectionAdapter {
  final CopyUsersDialog controller;
  
  UserSelectionListener(CopyUsersDialog controller) {
    this.controller = controller;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    final int ind = this.controller.userList.getSelectionIndex();
    if (ind >= 0) {
      // set selected user
      this.controller.selectedUser = (UserCopyState) this.controller.items.get(ind);

      this.controller.updateView();
    }
  }

}
