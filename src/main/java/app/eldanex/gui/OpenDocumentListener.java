/*
 * On selection, if the application window finds a documents view for the panel's control, asks
 * that view to show a document.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsView;

class OpenDocumentListener extends SelectionAdapter {
final MainController panel;
OpenDocumentListener(MainController panel) {
this.panel = panel;
}
public void widgetSelected(SelectionEvent e) {
DocsView control = panel.appWindow.getDocsView(panel.control);
if (control != null) {
control.viewDocument();
}
}
}
