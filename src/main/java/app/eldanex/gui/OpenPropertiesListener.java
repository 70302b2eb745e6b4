/*
 * On selection, opens the properties view in the application window for the panel control's
 * current selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenPropertiesListener extends SelectionAdapter {
final MainController panel;
OpenPropertiesListener(MainController panel) {
this.panel = panel;
}
public void widgetSelected(SelectionEvent e) {
panel.appWindow.openProperties(panel.control.getSelection());
}
}
