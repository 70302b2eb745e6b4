/*
 * Selection handler that switches the panel's labels to field-path mode; here the panel itself,
 * not a tree model, receives the call.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelFieldPathListener extends SelectionAdapter {
	final DocsView panel;
	
	PanelFieldPathListener(DocsView panel) {
		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.setLabelMode(LabelMode.FIELD_PATH);
	}
}
