/*
 * Calls refreshList on the controller reached through the wrapped menu icon listener; the
 * controller is read at click time, not when this listener is built.
 */
package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ListRefreshSelectionListener extends SelectionAdapter {
  final MenuIconClickListener listener;

  ListRefreshSelectionListener(MenuIconClickListener listener) {
    this.listener = listener;
  }

  /* (non-Javadoc)
   * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
   */
  @Override
  public void widgetSelected(SelectionEvent e) {
    listener.controller.refreshList();
  }
}
