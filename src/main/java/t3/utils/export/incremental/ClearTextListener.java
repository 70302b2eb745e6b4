/*
 * Selection listener that empties the given dialog's file name text whenever its control is
 * selected.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearTextListener extends SelectionAdapter {
  final ExportOptionsDialog panel;

  ClearTextListener(ExportOptionsDialog panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    panel.fileNameText.setText("");
  }
}
