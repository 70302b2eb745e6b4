/*
 * Opens a shell for the current view's id, passing the fixed tag "shellMenu", whenever the menu
 * item is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShellMenuListener extends SelectionAdapter {

  final MainController host;

  ShellMenuListener(MainController host) {
    super();
    this.host = host;
  }

  public void widgetSelected(final SelectionEvent e) {
    host.appWindow.openShell(host.currentView.getId(), "shellMenu");
  }

}
