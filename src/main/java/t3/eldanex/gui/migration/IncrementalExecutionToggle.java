/*
 * Selection listener on the hide option of a show/hide button pair for incremental execution in
 * the migration options dialog.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.gui.dialogs.DialogUtils;

class IncrementalExecutionToggle extends SelectionAdapter {
  final Button hideButton;
  final Button showButton;
  final MigrationOptionsDialog dialog;

  IncrementalExecutionToggle(MigrationOptionsDialog optionsDialog, Button hideButton, Button showButton) {
    dialog = optionsDialog;
    this.hideButton = hideButton;
    this.showButton = showButton;
  }

  public void widgetSelected(SelectionEvent e) {
    // Events after which hide is not selected are ignored, so choosing show leaves showIncremental
    // unchanged here.
    if (!hideButton.getSelection()) {
      return;
    }
    if (dialog.hasIncrementalConfig) {
      // Confirmation is requested only when some export units already have incremental
      // configuration.
      if (DialogUtils.askRememberedYesNo(dialog.getShell(), "Hide Incremental Execution", "Some of your export units have Incremental Execution configured. Hiding Incremental Execution will disable any existing unit configuration. Would you like to continue?", IDialogConstants.OK_LABEL)) {
        dialog.showIncremental = false;
      } else {
        // On refusal the flag stays true and both buttons are flipped back so the dialog matches
        // the kept setting.
        dialog.showIncremental = true;
        hideButton.setSelection(false);
        showButton.setSelection(true);
      }
    } else {
      dialog.showIncremental = false;
    }
  }
}
