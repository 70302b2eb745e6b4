package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.export.ExportFormat;

class ArchiveFormatListener extends SelectionAdapter {
    final MongoDumpOptionsPanel owner;
    final Button mongodumpButton;
    final Button archiveButton;

    ArchiveFormatListener(MongoDumpOptionsPanel owner, Button mongodumpButton, Button archiveButton) {
        this.owner = owner;
        this.mongodumpButton = mongodumpButton;
        this.archiveButton = archiveButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The mongodump folder button always takes the opposite state of the archive button, but
        // the format chosen is always BSON_ARCHIVE.
        mongodumpButton.setSelection(!archiveButton.getSelection());
        owner.selectFormat(ExportFormat.BSON_ARCHIVE);
    }
}
