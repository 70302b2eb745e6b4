/*
 * Lets the user pick a CSV target file through a save dialog and stores the chosen path in the
 * export dialog. A cancelled dialog returns null, and in that case the path and the text field are
 * left unchanged.
 */
package app.csvexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import app.utils.FileType;
import t3.utils.widgets.FileSaveDialog;

class BrowseFileListener extends SelectionAdapter {

	final Composite shell;
	final ExportDialog dialog;

	BrowseFileListener(ExportDialog dialog, Composite shell) {
		super();
		this.dialog = dialog;
		this.shell = shell;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The local dialog hides the field of the same name, so the export dialog is reached
		// through this.dialog below.
		FileSaveDialog dialog = (FileSaveDialog) new FileSaveDialog(shell.getShell(), "Select CSV target file").setFileTypes(FileType.CSV_FILES, FileType.ALL_FILES);
		String file = dialog.chooseFile();
		if (file != null) {
			this.dialog.filePath = file;
			// Setting the text also fires the text field's modify listener, which writes the same
			// path into filePath again.
			this.dialog.filePathText.setText(this.dialog.filePath);
		}
	}
}
