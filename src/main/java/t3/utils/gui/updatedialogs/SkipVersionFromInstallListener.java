package t3.utils.gui.updatedialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Event listener for when a user clicks 'Skip this version' on the {@link InstallWithSkipDialog} dialog.
 *
 * @see InstallWithSkipDialog
 */

class SkipVersionFromInstallListener extends SelectionAdapter {
  final InstallWithSkipDialog dialog;

  SkipVersionFromInstallListener(InstallWithSkipDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Marks the version as skipped, then closes without setting a return code.
    dialog.updateManager.skipThisVersion();
    dialog.close();
  }
}
