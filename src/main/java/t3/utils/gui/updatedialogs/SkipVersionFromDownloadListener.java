package t3.utils.gui.updatedialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
* Event listener for when a user clicks 'Skip this version' on the 'A new version of 3T is ready to be downloaded.' dialog.
*
* @see DownloadWithSkipDialog
*/

class SkipVersionFromDownloadListener extends SelectionAdapter {
  final DownloadWithSkipDialog dialog;

  SkipVersionFromDownloadListener(DownloadWithSkipDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
      // The version is skipped before the window closes; no return code is set.
      dialog.updateManager.skipThisVersion();
      dialog.close();
  }
}
