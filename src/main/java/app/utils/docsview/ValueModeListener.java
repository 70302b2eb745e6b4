/*
 * Selection handler that switches the given display-mode setter to value labels when the control
 * is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ValueModeListener extends SelectionAdapter {
	final DisplayModeSetter view;
	
	ValueModeListener(DisplayModeSetter view) {
		this.view = view;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		view.setLabelMode(LabelMode.VALUE);
	}
}
