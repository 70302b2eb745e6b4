package t3.utils.gui.updatedialogs;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Event listener for when a user requests to install the downloaded update now.
 *
 * @see InstallDialogBase
 */
class InstallNowListener extends SelectionAdapter {
  final InstallDialogBase dialog;

  InstallNowListener(InstallDialogBase dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // OK keeps the close listener of UpdateReadyDialog from treating this as a dismissal.
    dialog.setReturnCode(Window.OK);
    dialog.close();
    dialog.updateManager.update();
  }
}
