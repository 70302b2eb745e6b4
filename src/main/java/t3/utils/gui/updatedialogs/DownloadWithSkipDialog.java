/*
 * Extends the download dialog with a fourth 'Skip this version' button and wires every button
 * other than download. Skip, remind on next start and remind later each go to a listener that
 * informs the update manager and closes the dialog. 'Download now' keeps the listener added by the
 * base class.
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.banner.SettingsRegistry;
import app.utils.Platform;
import t3.utils.online.updates.UpdateManager;
import t3.utils.widgets.SwtUtils;

/**
 * Represents the 'A new version of 3T is ready to be downloaded.' dialog with a 'Skip this version' option.
 */
public class DownloadWithSkipDialog extends DownloadDialogBase {
  /**
   * Id 25 stays clear of the base ids 22 to 24, so getButton finds the skip button.
   */
  private final int skipButtonId = 25;

  public DownloadWithSkipDialog(UpdateManager updateManager, String message, SettingsRegistry settings) {
    super(updateManager, message, settings);
  }

  @Override
  public void create() {
    super.create();

    Button remindOnStart = getButton(remindOnStartButtonId);
    Button remindLater = getButton(remindLaterButtonId);

    getButton(skipButtonId).addSelectionListener(new SkipVersionFromDownloadListener(this));
    remindOnStart.addSelectionListener(new RemindOnNextStartListener(this));
    remindLater.addSelectionListener(new DownloadRemindLaterListener(this));
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // The skip button goes after the base buttons on Windows and before them elsewhere, which
    // keeps it at the opposite end from the default button.
    if (Platform.isWindows()) {
      super.createButtonsForButtonBar(parent);
      createButton(parent, this.skipButtonId, "Skip this version", false);
    } else {
      createButton(parent, this.skipButtonId, "Skip this version", false);
      super.createButtonsForButtonBar(parent);
    }
  }

  @Override
  protected Point getInitialSize() {
    // The starting size is 1050 by 550 before SwtUtils scaling; the user can still resize the
    // window.
    return new Point(SwtUtils.scaleWidth(1050), SwtUtils.scaleHeight(550));
  }
}
