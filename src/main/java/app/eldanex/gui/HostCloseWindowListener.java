/*
 * Closes the main controller's current view in the app window each time the widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HostCloseWindowListener extends SelectionAdapter {

  final MainController host;

  HostCloseWindowListener(MainController host) {
    super();
    this.host = host;
  }

  public void widgetSelected(SelectionEvent e) {
    host.appWindow.closeView(host.currentView);
  }
}
