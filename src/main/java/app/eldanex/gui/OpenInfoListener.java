/*
 * On selection, opens the info view in the application window for whatever the panel's control has
 * selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenInfoListener extends SelectionAdapter {
final MainController panel;
OpenInfoListener(MainController panel) {
this.panel = panel;
}
public void widgetSelected(SelectionEvent e) {
panel.appWindow.openInfo(panel.control.getSelection());
}
}
