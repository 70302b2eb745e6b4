/*
 * Adds the download button bar to the base update dialog: three buttons whose order depends on the
 * platform. In create(), 'Download now' is wired to start a download and takes focus. The two
 * remind buttons get no listener here; subclasses attach their own after calling super.create().
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.banner.SettingsRegistry;
import app.utils.AppInfo;
import app.utils.Platform;
import t3.utils.online.updates.UpdateManager;

/**
 * A base class for every update dialog with a 'Download now' and 'Remind me on next start' button.
 */
public abstract class DownloadDialogBase extends BaseUpdateDialog {

  /**
   * These are custom button ids. JFace's Dialog only closes itself for its own OK and Cancel ids,
   * so these buttons act only through the listeners added in create() and by subclasses.
   */
  protected final int downloadButtonId = 22;
  protected final int remindOnStartButtonId = 23;
  protected final int remindLaterButtonId = 24;

  protected SettingsRegistry settings;

  public DownloadDialogBase(UpdateManager updateManager, String message, SettingsRegistry settings) {
    super(updateManager, message);
    this.settings = settings;
  }

  @Override
  public void create() {
    // super.create() must run first, because it builds the shell and the button bar; getButton
    // returns null for ids that have not been created yet.
    super.create();

    Button downloadNow = getButton(downloadButtonId);

    downloadNow.addSelectionListener(new DownloadNowListener(this));
    downloadNow.setFocus();
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // On Windows the default button comes first; on other platforms the order is reversed, so the
    // default 'Download now' sits last.
    if (Platform.isWindows()) {
      createButton(parent, this.downloadButtonId, "Download now", true);
      createButton(parent, this.remindOnStartButtonId, "Remind me on next " + AppInfo.getName() + " start", false);
      createButton(parent, this.remindLaterButtonId, "Remind me later", false);
    } else {
      createButton(parent, this.remindLaterButtonId, "Remind me later", false);
      createButton(parent, this.remindOnStartButtonId, "Remind me on next " + AppInfo.getName() + " start", false);
      createButton(parent, this.downloadButtonId, "Download now", true);
    }
  }

  @Override
  protected String getTitle() {
    return "Update Available";
  }

  @Override
  protected String getDescription() {
    return "A new version of " + AppInfo.getName() + " is ready to be downloaded.";
  }
}
