/*
 * On selection, minimizes the shell that holds the panel's control, unless SwtUtils reports that
 * minimizing is blocked for that shell.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.SwtUtils;

class MinimizeWindowListener extends SelectionAdapter {
final MainController panel;
MinimizeWindowListener(MainController panel) {
this.panel = panel;
}
public void widgetSelected(SelectionEvent e) {
Shell shell = panel.control.getShell();
if (!SwtUtils.isMinimizeBlocked(shell)) {
shell.setMinimized(true);
}
}
}
