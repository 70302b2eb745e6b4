/*
 * An install dialog with an extra 'Skip this version' button and a plain 'Remind me later';
 * neither of them counts the remaining reminders. create() adds listeners for both after the base
 * class has wired the update buttons.
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.Platform;
import t3.utils.online.updates.UpdateManager;
import t3.utils.widgets.SwtUtils;

/**
 * Represents the 'A new version of 3T is ready to be installed.' dialog.
 *
 */
public class InstallWithSkipDialog extends InstallDialogBase {
  /**
   * Kept apart from the base ids 22 to 24.
   */
  private final int skipButtonId = 25;

  public InstallWithSkipDialog(UpdateManager updateManager, String message) {
    super(updateManager, message);
  }

  @Override
  public void create() {
    super.create();

    Button remindLater = getButton(remindLaterButtonId);

    remindLater.addSelectionListener(new RemindLaterListener(this));
    getButton(skipButtonId).addSelectionListener(new SkipVersionFromInstallListener(this));
  }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Skip goes last on Windows and first elsewhere, at the opposite end from the default
        // button.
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
    // The starting size is 950 by 550 before scaling.
    return new Point(SwtUtils.scaleWidth(950), SwtUtils.scaleHeight(550));
  }
}
