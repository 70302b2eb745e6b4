/*
 * Opens a file dialog that offers all file types for the custom executable picker. A chosen file
 * moves the radio choice from PATH lookup to the custom path, fills in the field and focuses it.
 */
package t3.utils.connman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FileType;
import t3.utils.widgets.FileDialogWrapper;

class ExecutablePickerListener extends SelectionAdapter {
  final IntelliShellPreferencesPanel panel;

  ExecutablePickerListener(IntelliShellPreferencesPanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    final var file = new FileDialogWrapper(panel.getShell(), "Select Executable Path")
        .withFileTypes(FileType.ALL_FILES)
        .open();
    // A cancelled dialog returns null and leaves every widget as it was.
    if (file != null) {
      panel.pathButton.setSelection(false);
      panel.customPathButton.setSelection(true);
      panel.customPathText.setText(file.getAbsolutePath());
      // Puts the caret after the last character of the path, for example at position 14 for a
      // 14-character path.
      panel.customPathText.setSelection(file.getAbsolutePath().length());
      panel.customPathText.setFocus();
    }
  }
}
