/*
 * Reacts to a widget selection by switching the application window's tool panel to active,
 * reaching it through the connection tree it holds.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActivatePanelListener extends SelectionAdapter {
final ConnectionTree controller;
ActivatePanelListener(ConnectionTree controller) {
this.controller = controller;
}
public void widgetSelected(SelectionEvent e) {
controller.appWindow.getToolPanel().setActive(true);
}
}
