package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Selecting the "Show Incremental Execution" option turns incremental execution on in the dialog.
 */
class IncrementalExecutionListener extends SelectionAdapter {
  final MigrationOptionsDialog dialog;

  IncrementalExecutionListener(MigrationOptionsDialog optionsDialog) {
    dialog = optionsDialog;
  }

  public void widgetSelected(SelectionEvent e) {
    if (((Button) e.widget).getSelection()) {
      dialog.showIncremental = true;
    }
  }
}
