/*
 * Closes the app window's current item when selected, reaching the window through the main
 * controller's appWindow field.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HostCloseListener extends SelectionAdapter {

  final MainController host;

  HostCloseListener(MainController host) {
    super();
    this.host = host;
  }

  public void widgetSelected(SelectionEvent e) {
    host.appWindow.closeCurrent();
  }

}
