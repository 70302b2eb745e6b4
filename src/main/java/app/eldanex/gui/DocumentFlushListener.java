/*
 * On selection, refreshes the panel's documents view only when such a view exists and its field
 * context allows inserting or editing; otherwise nothing happens.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsView;
import app.utils.docsview.FieldContext;

class DocumentFlushListener extends SelectionAdapter {
final MainController panel;
DocumentFlushListener(MainController panel) {
this.panel = panel;
}
public void widgetSelected(SelectionEvent e) {
DocsView control = panel.appWindow.getDocsView(panel.control);
if (control != null) {
FieldContext state = control.getFieldContext();
if (state.canInsert() || state.canEdit()) {
control.refresh();
}
}
}
}
