/*
 * Opens a file dialog from the picker button. When the user chooses a file, it switches the panel
 * to the custom executable option and fills in that file's absolute path.
 */
package t3.utils.connman.ui;

import java.io.File;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import app.utils.FileType;
import t3.utils.widgets.FileDialogWrapper;

class FilePickerListener extends SelectionAdapter {

    final Composite composite;
    final ToolPathPanel panel;

    FilePickerListener(ToolPathPanel panel, Composite composite) {
        this.panel = panel;
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        File file = new FileDialogWrapper(composite.getShell(), "Select Executable Path")
            .filter(FileType.ALL_FILES)
            .open();

        // A cancelled dialog yields null and leaves the panel unchanged. Otherwise the caret is
        // placed after the last character and focus moves to the field.
        if (file != null) {
            panel.pathButton.setSelection(false);
            panel.customButton.setSelection(true);
            panel.pathText.setText(file.getAbsolutePath());
            panel.pathText.setSelection(file.getAbsolutePath().length());
            panel.pathText.setFocus();
        }
    }
}
