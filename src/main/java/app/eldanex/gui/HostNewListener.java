/*
 * Asks the app window to create something new whenever the widget is selected, reached through the
 * main controller.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HostNewListener extends SelectionAdapter {

  final MainController host;

  HostNewListener(MainController host) {
    super();
    this.host = host;
  }

  public void widgetSelected(SelectionEvent e) {
    host.appWindow.createNew();
  }
}
