/*
 * Handles a click on the cancel control: if the panel marks its current operation as cancellable,
 * it asks the panel to cancel it; otherwise it shows an info dialog saying cancellation is not
 * possible.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.DialogUtils;

class CancelOperationListener extends SelectionAdapter {
	final DocsView panel;
	
	CancelOperationListener(DocsView panel) {
		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (panel.cancellable) {
			panel.cancelOperation();
		}
		else {
			DialogUtils.showInfo(panel.getShell(), "Cancel operation",
				"The current server-side operation cannot be cancelled.");
		}
	}
}
