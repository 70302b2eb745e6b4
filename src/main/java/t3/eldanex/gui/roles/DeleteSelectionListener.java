/*
 * On selection, clears the copy dialog's selection first and then calls its delete.
 */
package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteSelectionListener extends SelectionAdapter {
  final CopyUsersDialog controller;
  
  DeleteSelectionListener(CopyUsersDialog controller) {
    this.controller = controller;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    this.controller.clearSelection();
    this.controller.delete();
  }

}
