/*
 * An install dialog with a limited number of 'Remind me later' uses, built the same way as
 * MandatoryUpdateDialog. The remind button is counted and is disabled when the count is zero.
 * Closing without OK either records a remind-on-next-start or, when no reminders are left, asks to
 * update now and otherwise exits.
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;

import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.online.updates.UpdateManager;
import t3.utils.widgets.SwtUtils;

/**
 * Represents the 'A new version of 3T is ready to be installed.' dialog.
 *
 */
public class UpdateReadyDialog extends InstallDialogBase {
  public UpdateReadyDialog(UpdateManager updateManager, String message) {
    super(updateManager, message);
  }

  @Override
  public void create() {
    super.create();

    Button remindLater = getButton(remindLaterButtonId);

    // Only 'Remind me later' is counted here; 'Update on next start' keeps the base class's
    // listener.
    remindLater.addSelectionListener(new RemindLaterCountInstallListener(this));

    this.getShell().addListener(SWT.Close, event -> {
      if (getReturnCode() != OK) {
        if (this.updateManager.getRemindMeLaterCount() <= 0) {
          if (DialogUtils.confirmYesNo(getShell(), "Please update Studio 3T", "To continue using Studio 3T, you must update to the latest version.\n\n" +
              "Would you like to update now? (If you select \"No\" Studio 3T will exit)")) {
            // A Yes calls update() on the manager rather than downloadUpdates.
            this.updateManager.update();
          } else {
            System.exit(0);
          }
        } else {
          this.updateManager.remindMeOnNextStart(false);
        }
      }
    });

    // Checked once at creation, using the same zero test as the close listener.
    if (updateManager.getRemindMeLaterCount() <= 0) {
      remindLater.setEnabled(false);
    }
  }

  @Override
  protected Point getInitialSize() {
    return new Point(SwtUtils.scaleWidth(710), SwtUtils.scaleHeight(550));
  }
}
