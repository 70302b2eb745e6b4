package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Takes the "Record document update" box into the dialog, and keeps Enable usable only while a box is checked.
 */
class RecordUpdateListener extends SelectionAdapter {
  final EnableHistoryDialog dialog;
  final Button deletionBtn;
  final Button updateBtn;

  RecordUpdateListener(EnableHistoryDialog dialog, Button deletionBtn, Button updateBtn) {
    this.dialog = dialog;
    this.deletionBtn = deletionBtn;
    this.updateBtn = updateBtn;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.recordUpdate = updateBtn.getSelection();
    dialog.updateEnableState(deletionBtn, updateBtn);
  }
}
