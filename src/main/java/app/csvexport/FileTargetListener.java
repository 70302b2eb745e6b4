/*
 * Switches the export dialog to file mode when the File radio is selected, enabling the path field
 * and the browse button.
 */
package app.csvexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FileTargetListener extends SelectionAdapter {

	final ExportDialog dialog;

	FileTargetListener(ExportDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.selectFileTarget();
	}
}
