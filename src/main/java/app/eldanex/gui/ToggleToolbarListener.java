/*
 * On selection, toggles global toolbar visibility through a static call on GlobalToolbarHost, not
 * through any one window.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleToolbarListener extends SelectionAdapter {
final MainController panel;
ToggleToolbarListener(MainController panel) {
this.panel = panel;
}
public void widgetSelected(SelectionEvent e) {
GlobalToolbarHost.toggleVisibility();
}
}
