/*
 * On selection, looks up the documents view for the panel's control and, when one exists, sets its
 * enabled state to false.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsView;

class DocsCloseListener extends SelectionAdapter {
final MainController panel;
DocsCloseListener(MainController panel) {
this.panel = panel;
}
public void widgetSelected(SelectionEvent e) {
DocsView control = panel.appWindow.getDocsView(panel.control);
if (control != null) {
control.setEnabledState(false);
}
}
}
