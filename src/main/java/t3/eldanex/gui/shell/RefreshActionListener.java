/*
 * Calls refresh on the given Refreshable view each time the listened widget is selected, ignoring
 * the event's details.
 */
package t3.eldanex.gui.shell;

import app.utils.Refreshable;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshActionListener extends SelectionAdapter {
  final Refreshable view;

  RefreshActionListener(Refreshable view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.refresh();
  }
}
