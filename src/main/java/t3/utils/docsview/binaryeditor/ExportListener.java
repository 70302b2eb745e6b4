/*
 * Asks for a target path in a save dialog that accepts all file types and passes it to exportFile,
 * which writes on a background thread; a null path skips the export.
 */
package t3.utils.docsview.binaryeditor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FileType;
import t3.utils.widgets.FileSaveDialog;

class ExportListener extends SelectionAdapter {
    final BinaryDataEditor editor;

    ExportListener(BinaryDataEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        FileSaveDialog dialog = new FileSaveDialog(editor.getShell(), "Select target");

        String filepath = ((FileSaveDialog) dialog.setFileTypes(FileType.ALL_FILES)).chooseFile();
        if (filepath != null) {
            editor.exportFile(filepath);
        }
    }
}
