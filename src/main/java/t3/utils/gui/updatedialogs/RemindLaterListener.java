package t3.utils.gui.updatedialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Event listener for when a user clicks 'Remind me later' on the 'A new version of 3T is ready to be installed'
 * dialog.
 *
 * @see InstallWithSkipDialog
 *
 */

class RemindLaterListener extends SelectionAdapter {
  final InstallWithSkipDialog dialog;

  RemindLaterListener(InstallWithSkipDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // This passes true, whereas the counted reminder listeners pass false.
    dialog.updateManager.remindMeLater(true);
    // No return code is set; this dialog has no close listener.
    dialog.close();
  }
}
