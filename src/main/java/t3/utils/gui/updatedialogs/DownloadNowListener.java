package t3.utils.gui.updatedialogs;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.banner.AppSettings;
import t3.utils.online.updates.UpdateTrigger;

/**
 * Event listener for when a user requests to download the update now.
 *
 * @see DownloadDialogBase
 */

class DownloadNowListener extends SelectionAdapter {
  final DownloadDialogBase dialog;

  DownloadNowListener(DownloadDialogBase dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // The banner tells of the download before it starts.
    dialog.settings.show(AppSettings.backgroundDownloadStarted());
    // This uses the same ID and quiet flag as MandatoryUpdateDialog's forced download, plus one
    // extra option.
    dialog.updateManager.downloadUpdates("743", new String[]{"-q", "-Dinstall4j.keepLog=true" }, false, UpdateTrigger.MANUAL);
    // OK tells the close listener in subclasses that the user chose to act.
    dialog.setReturnCode(Window.OK);
    dialog.close();
  }
}
