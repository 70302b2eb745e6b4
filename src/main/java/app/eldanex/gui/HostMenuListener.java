/*
 * Shows the host menu of the app window reached through the main controller whenever the widget is
 * selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HostMenuListener extends SelectionAdapter {

  final MainController host;

  HostMenuListener(MainController host) {
    super();
    this.host = host;
  }

  public void widgetSelected(final SelectionEvent e) {
    host.appWindow.showHostMenu();
  }
}
