/*
 * Opens the docs in the app window whenever its widget is selected, ignoring the event's details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HostDocsListener extends SelectionAdapter {

  final MainController host;

  HostDocsListener(MainController host) {
    super();
    this.host = host;
  }

  public void widgetSelected(SelectionEvent e) {
    host.appWindow.openDocs();
  }
}
