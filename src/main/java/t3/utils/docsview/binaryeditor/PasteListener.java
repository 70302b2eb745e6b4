/*
 * Imports a file whose path the clipboard holds as a file list. Exactly one path goes through
 * importFile and its size prompts; no paths or several produce an error dialog instead.
 */
package t3.utils.docsview.binaryeditor;

import java.io.File;

import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ClipboardUtil;
import t3.utils.gui.dialogs.DialogUtils;

class PasteListener extends SelectionAdapter {

    final BinaryDataEditor editor;

    PasteListener(BinaryDataEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        try {
            // FileTransfer yields an array of path strings; a null or empty result means the
            // clipboard holds no files.
            String[] paths = (String[]) ClipboardUtil.getContents(FileTransfer.getInstance());
            if (paths != null && paths.length > 0) {
                if (paths.length > 1) {
                    DialogUtils.showError(editor.getShell(), "Too many input files in the clipboard", "You can paste only one file at once.");
                } else {
                    // importFile handles its own IOException, so a missing or unreadable path is
                    // reported there.
                    editor.importFile(new File(paths[0]));
                }
            } else {
                DialogUtils.showError(editor.getShell(), "Clipboard is empty", "Clipboard contains no files.");
            }
        } catch (Exception eParse) {
            DialogUtils.showError(
                    editor.getShell(),
                    "Paste File",
                    "Could not paste file",
                    eParse
            );
        }
    }

}
