/*
 * On selection, tells the connection tree to show the panel registered under the key
 * connectionTree.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionTreeListener extends SelectionAdapter {
final ConnectionTree controller;
ConnectionTreeListener(ConnectionTree controller) {
this.controller = controller;
}
public void widgetSelected(SelectionEvent e2) {
controller.showPanel("connectionTree");
}
}
