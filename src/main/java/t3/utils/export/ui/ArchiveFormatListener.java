package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.export.ExportFormat;

class ArchiveFormatListener extends SelectionAdapter {
    final MongoDumpOptionsPanel owner;
    final Button archiveButton;
    final Button jsonButton;

    ArchiveFormatListener(MongoDumpOptionsPanel owner, Button archiveButton, Button jsonButton) {
        this.owner = owner;
        this.archiveButton = archiveButton;
        this.jsonButton = jsonButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The archive button always takes the opposite state of the JSON button, but the format
        // chosen is always BSON_ARCHIVE.
        archiveButton.setSelection(!jsonButton.getSelection());
        owner.selectFormat(ExportFormat.BSON_ARCHIVE);
    }
}
