/*
 * On selection, resets the application window's side panel, reached through the main controller it
 * was given.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetPanelListener extends SelectionAdapter {
final MainController panel;
ResetPanelListener(MainController panel) {
this.panel = panel;
}
public void widgetSelected(SelectionEvent e) {
panel.appWindow.getSidePanel().reset();
}
}
