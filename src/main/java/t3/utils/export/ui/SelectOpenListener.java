/*
 * Hides the owning tab's preview whenever the control this listener is attached to is selected.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectOpenListener extends SelectionAdapter {
	final ExportUnitTab owner;
	
	SelectOpenListener(ExportUnitTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.hidePreview();
	}
}
