/*
 * Copies the checkbox state into the dialog's shared HistoryOptions each time the user toggles it,
 * through the package-visible options field of CodeWithScopeDialog.
 */
package t3.utils.docsview.editors2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CodeWithScopeHistoryListener extends SelectionAdapter {

	final CodeWithScopeDialog dialog;
	final Button button;

	CodeWithScopeHistoryListener(CodeWithScopeDialog dialog, Button button) {
		this.dialog = dialog;
		this.button = button;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.options.setAddToHistory(button.getSelection());
	}
}
