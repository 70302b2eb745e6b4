package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.export.ExportFormat;

/**
 * The "mongodump folder" radio button of the dump unit tab, the counterpart of the archive
 * button's ArchiveFormatListener: the archive button takes the opposite state, and the folder
 * format is chosen while this button is selected.
 */
class MongodumpFolderListener extends SelectionAdapter {
	final MongoDumpOptionsPanel owner;
	final Button archiveButton;
	final Button mongodumpButton;

	MongodumpFolderListener(MongoDumpOptionsPanel owner, Button archiveButton, Button mongodumpButton) {
		this.owner = owner;
		this.archiveButton = archiveButton;
		this.mongodumpButton = mongodumpButton;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		archiveButton.setSelection(!mongodumpButton.getSelection());
		if (mongodumpButton.getSelection()) {
			owner.selectFormat(ExportFormat.MONGODUMP);
		}
	}
}
