package t3.utils.gui.updatedialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Event listener for when a user clicks 'Remind me later' on the 'A new version is ready to be downloaded' dialog.
 *
 * @see DownloadWithSkipDialog
 *
 */

class DownloadRemindLaterListener extends SelectionAdapter {
  final DownloadWithSkipDialog dialog;

  DownloadRemindLaterListener(DownloadWithSkipDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Marks the reminder, then closes; this dialog has no close listener reading the return code.
    dialog.updateManager.remindMeLater(true);
    dialog.close();
  }
}
