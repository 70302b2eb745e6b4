package t3.utils.gui.updatedialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
* Event listener for when a user asks to be reminded on next start from the 'A new version
* is ready to be downloaded' dialog.
*
* @see DownloadWithSkipDialog
*/

class RemindOnNextStartListener extends SelectionAdapter {
  /**
   * The dialog whose update manager and window this listener acts on.
   */
  final DownloadWithSkipDialog dialog;

  RemindOnNextStartListener(DownloadWithSkipDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.updateManager.remindMeOnNextStart(true);
    dialog.close();
  }
}
