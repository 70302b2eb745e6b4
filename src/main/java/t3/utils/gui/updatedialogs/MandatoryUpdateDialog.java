/*
 * A download dialog that limits reminders. Both remind buttons go to RemindLaterCountListener, and
 * once the update manager's reminder count reaches zero they are disabled. A close listener on the
 * shell catches a close without an OK return code. With reminders left, it records a
 * remind-on-next-start; with none left, it asks the user to download now or else exits the
 * process.
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;

import t3.eldanex.gui.banner.AppSettings;
import t3.eldanex.gui.banner.SettingsRegistry;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.online.updates.UpdateManager;
import t3.utils.online.updates.UpdateTrigger;
import t3.utils.widgets.SwtUtils;

/**
 * Represents the 'A new version is ready to be downloaded.' dialog with a limited number of
 * reminders. Once none are left, closing the dialog requires downloading the update or exits.
 */
public class MandatoryUpdateDialog extends DownloadDialogBase {
  public MandatoryUpdateDialog(UpdateManager updateManager, String message, SettingsRegistry settings) {
    super(updateManager, message, settings);
  }

  @Override
  public void create() {
    super.create();

    Button remindOnStart = getButton(remindOnStartButtonId);
    Button remindLater = getButton(remindLaterButtonId);

    // The same counting listener serves both buttons, so either choice uses up a reminder.
    remindOnStart.addSelectionListener(new RemindLaterCountListener(this));
    remindLater.addSelectionListener(new RemindLaterCountListener(this));

    // Choices that set the OK return code before closing skip this block: download now and the
    // counted reminders.
    this.getShell().addListener(SWT.Close, event -> {
      if (getReturnCode() != OK) {
        // Zero or below means no reminders remain. A Yes starts the same manual download as
        // 'Download now', but passes only the "-q" argument.
        if (this.updateManager.getRemindMeLaterCount() <= 0) {
          if (DialogUtils.confirmYesNo(getShell(), "Please update Studio 3T", "To continue using Studio 3T, you must update to the latest version.\n\n" +
              "Would you like to download the update now? (If you select \"No\" Studio 3T will exit)")) {
            settings.show(AppSettings.backgroundDownloadStarted());

            this.updateManager.downloadUpdates("743", new String[]{"-q"}, false, UpdateTrigger.MANUAL);
          } else {
            // Ends the whole JVM with status 0, not just the dialog.
            System.exit(0);
          }
        } else {
          this.updateManager.remindMeOnNextStart(false);
        }
      }
    });

    // Checked only once, at creation; the count is not read again while the dialog stays open.
    if (updateManager.getRemindMeLaterCount() <= 0) {
      remindOnStart.setEnabled(false);
      remindLater.setEnabled(false);
    }
  }

  @Override
  protected Point getInitialSize() {
    return new Point(SwtUtils.scaleWidth(800), SwtUtils.scaleHeight(550));
  }
}
