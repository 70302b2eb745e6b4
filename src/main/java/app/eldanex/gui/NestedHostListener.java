/*
 * Opens the connection list by reaching through the owner's main controller to its app window
 * whenever the widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NestedHostListener extends SelectionAdapter {

  final ConnectionListOwner host;

  NestedHostListener(ConnectionListOwner host) {
    super();
    this.host = host;
  }

  public void widgetSelected(final SelectionEvent e) {
    host.mainController.appWindow.openConnectionList();
  }
}
