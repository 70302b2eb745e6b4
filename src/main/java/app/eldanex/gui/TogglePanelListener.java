package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TogglePanelListener extends SelectionAdapter {
final MainController2 controller;
TogglePanelListener(MainController2 controller) {
this.controller = controller;
}
/**
 * Toggles the controller's panel on every selection.
 */
public void widgetSelected(SelectionEvent e) {
controller.togglePanel();
}
}
