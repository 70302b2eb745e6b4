/*
 * Opens a file dialog for the mongorc.js picker that lists JavaScript files, with all files as the
 * alternative. A chosen file checks the checkbox, fills in and enables the path field, and focuses
 * it with the caret at the end of the path.
 */
package t3.utils.connman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FileType;
import t3.utils.widgets.FileDialogWrapper;

class MongorcPickerListener extends SelectionAdapter {

  final IntelliShellPreferencesPanel panel;

  MongorcPickerListener(IntelliShellPreferencesPanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    final var file = new FileDialogWrapper(panel.getShell(), "Select mongorc.js Path")
        .withFileTypes(FileType.JAVASCRIPT_FILES, FileType.ALL_FILES)
        .open();
    // A cancelled dialog returns null and nothing changes.
    if (file != null) {
      panel.mongorcCheckbox.setSelection(true);
      panel.mongorcPathText.setText(file.getAbsolutePath());
      panel.mongorcPathText.setSelection(file.getAbsolutePath().length());
      panel.mongorcPathText.setEnabled(true);
      panel.mongorcCheckbox.setSelection(true);
      panel.mongorcPathText.setFocus();
    }
  }
}
