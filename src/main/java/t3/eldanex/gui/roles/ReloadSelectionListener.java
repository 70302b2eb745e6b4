/*
 * On selection, clears the copy dialog's selection and then refreshes it, in that order.
 */
package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {
  final CopyUsersDialog controller;
  
  ReloadSelectionListener(CopyUsersDialog controller) {
    this.controller = controller;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    this.controller.clearSelection();
    this.controller.refresh();
  }

}
