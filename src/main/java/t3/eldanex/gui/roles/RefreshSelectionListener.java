/*
 * On selection, calls refresh on the controller reached through the wrapped menu icon listener.
 */
package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
  final MenuIconClickListener listener;
  
  RefreshSelectionListener(MenuIconClickListener listener) {
    this.listener = listener;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    this.listener.controller.refresh();
  }

}
