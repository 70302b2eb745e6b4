package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Turns the preview's array length limit on or off, and previews again.
 */
class ArrayLimitListener extends SelectionAdapter {

  final MigrationEditor editor;

  ArrayLimitListener(MigrationEditor editor) {
    this.editor = editor;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    editor.limitArraysText.setEnabled(editor.limitArraysCheck.getSelection());
    editor.refreshViews();
  }
}
