/*
 * Gives the install dialogs their button bar: 'Update now' as the default, 'Update on next start'
 * and 'Remind me later', in an order that depends on the platform. create() wires 'Update now' to
 * InstallNowListener. It wires the next-start button to a listener that schedules the update and
 * closes with OK. 'Remind me later' is left to subclasses, because UpdateReadyDialog and
 * InstallWithSkipDialog handle it differently.
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.AppInfo;
import app.utils.Platform;
import t3.utils.online.updates.UpdateManager;

/**
 * A base class for every update dialog with a 'Update now' and 'Update on next start' button.
 */
public abstract class InstallDialogBase extends BaseUpdateDialog {

  /**
   * These match the values in DownloadDialogBase; the two bases are separate branches, so the ids
   * only need to be unique within one dialog.
   */
  protected final int installButtonId = 22;
  protected final int remindOnStartButtonId = 23;
  protected final int remindLaterButtonId = 24;

  public InstallDialogBase(UpdateManager updateManager, String message) {
    super(updateManager, message);
  }

  @Override
  public void create() {
    // The buttons exist only after super.create() has built the button bar.
    super.create();

    Button installNow = getButton(installButtonId);
    Button remindOnStart = getButton(remindOnStartButtonId);

    installNow.addSelectionListener(new InstallNowListener(this));
    installNow.setFocus();

    remindOnStart.addSelectionListener(new UpdateOnNextStartListener(this));
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // Windows puts the default 'Update now' first; other platforms put it last.
    if (Platform.isWindows()) {
      createButton(parent, this.installButtonId, "Update now", true);
      createButton(parent, this.remindOnStartButtonId, "Update on next " + AppInfo.getName() + " start", false);
      createButton(parent, this.remindLaterButtonId, "Remind me later", false);
    } else {
      createButton(parent, this.remindLaterButtonId, "Remind me later", false);
      createButton(parent, this.remindOnStartButtonId, "Update on next " + AppInfo.getName() + " start", false);
      createButton(parent, this.installButtonId, "Update now", true);
    }
  }

  @Override
  protected String getTitle() {
    return "Update Ready";
  }

  @Override
  protected String getDescription() {
    return "A new version of " + AppInfo.getName() + " is ready to be installed.";
  }
}
