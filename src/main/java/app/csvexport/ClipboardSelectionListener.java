package app.csvexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Switches the dialog to clipboard export, disabling the path field and the browse button.
 */
class ClipboardSelectionListener extends SelectionAdapter {

	final ExportDialog dialog;

	ClipboardSelectionListener(ExportDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.selectClipboardTarget();
	}
}
