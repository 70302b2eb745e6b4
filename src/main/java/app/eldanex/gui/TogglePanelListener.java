/*
 * On selection, calls togglePanel on the connection tree passed to it when it was created.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TogglePanelListener extends SelectionAdapter {
final ConnectionTree controller;
TogglePanelListener(ConnectionTree controller) {
this.controller = controller;
}
public void widgetSelected(SelectionEvent e) {
controller.togglePanel();
}
}
