/*
 * Lets the user pick a file of any type and passes it to importFile, which prompts for large sizes
 * and then loads the bytes; a null selection does nothing.
 */
package t3.utils.docsview.binaryeditor;

import java.io.File;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FileType;
import t3.utils.widgets.FileDialogWrapper;

class ImportListener extends SelectionAdapter {
    final BinaryDataEditor editor;

    ImportListener(BinaryDataEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        FileDialogWrapper dialog = new FileDialogWrapper(editor.getShell(), "Select file to import");
        File file = ((FileDialogWrapper) dialog.withFileType(FileType.ALL_FILES)).selectFile();

        if (file != null) {
            editor.importFile(file);
        }
    }
}
