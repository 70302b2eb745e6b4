/*
 * Copies the state of the escape control characters checkbox into the dialog's escapeControlChars
 * flag, which buildOptions passes on to CopyMode.
 */
package app.csvexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class EscapeSelectionListener extends SelectionAdapter {

	final Button button;

	final ExportDialog dialog;

	EscapeSelectionListener(ExportDialog dialog, Button escapeCharsButton) {
		super();
		this.dialog = dialog;
		this.button = escapeCharsButton;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.escapeControlChars = button.getSelection();
	}

}
