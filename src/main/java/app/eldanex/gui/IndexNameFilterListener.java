package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndexNameFilterListener extends SelectionAdapter {
final IndexHintComposite panel;
IndexNameFilterListener(IndexHintComposite panel) {
this.panel = panel;
}
/**
 * Resets the other two hint buttons and sets the type before the widgets and the query code are
 * updated.
 */
public void widgetSelected(SelectionEvent e) {
panel.scanButton.setSelection(false);
panel.specButton.setSelection(false);
panel.hintType = IndexHintType.INDEX_NAME;
panel.updateWidgetStates();
panel.runUpdateQueryCode();
// The change is fired last, so listeners see the new hint type.
panel.fireChanged();
}
}
