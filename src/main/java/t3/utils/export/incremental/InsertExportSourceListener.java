/*
 * Export settings button listener that adds the export-source placeholder to the file name field.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.dataio.ExportPlaceholder;

class InsertExportSourceListener extends SelectionAdapter {
    final ExportOptionsDialog settings;

    InsertExportSourceListener(ExportOptionsDialog settings) {
        this.settings = settings;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        settings.fileNameText.setText(settings.fileNameText.getText() + ExportPlaceholder.EXPORT_SOURCE.getKey());
        // The key is appended at the end, not at the caret, so the caret is moved after it.
        settings.moveCaretToEnd();
    }
}
