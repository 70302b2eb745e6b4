package t3.utils.gui.updatedialogs;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Event listener for when a user requests to update on next start from the 'A new version
 * is ready to be installed' dialogs.
 *
 * @see InstallDialogBase
 */

class UpdateOnNextStartListener extends SelectionAdapter {
  final InstallDialogBase dialog;

  UpdateOnNextStartListener(InstallDialogBase dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
      // The update is scheduled before the reminder flag is set.
      dialog.updateManager.scheduleUpdate();
      dialog.updateManager.remindMeOnNextStart(true);
      // OK stops UpdateReadyDialog's close listener from treating this as a dismissal and
      // prompting or exiting.
      dialog.setReturnCode(Window.OK);
      dialog.close();
  }
}
