/*
 * Copies the checkbox state into the owning binary dialog's HistoryOptions on each selection, so
 * the dialog's add-to-history flag follows the checkbox.
 */
package t3.utils.docsview.editors2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class BinaryHistoryListener extends SelectionAdapter {

	final BinaryEditorDialog owner;
	final Button button;

	BinaryHistoryListener(BinaryEditorDialog owner, Button button) { 
		this.owner = owner;
		this.button = button;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		owner.host.setAddToHistory(button.getSelection());
	}
}
