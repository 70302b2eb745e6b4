/*
 * Serves both remind buttons of MandatoryUpdateDialog. It shows the remaining reminder count in an
 * info box, records the reminder with remindMeLater(false) and closes with an OK return code.
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.DialogUtils;

/**
* Event listener for when a user clicks 'Remind me later' on the {@link MandatoryUpdateDialog}
*/

class RemindLaterCountListener extends SelectionAdapter {
  final MandatoryUpdateDialog dialog;

  RemindLaterCountListener(MandatoryUpdateDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // One less than the manager's current count: 1 gives '0 more times' and 2 gives '1 more time'.
    // The singular is used only when the result is exactly 1.
    var countLeft = dialog.updateManager.getRemindMeLaterCount() - 1;

    DialogUtils.showInfo(dialog.getShell(),
        "Remind me on next Studio 3T start",
        "You can select \"Remind me later\"/\"Remind me on next Studio 3T start\" " + countLeft +
            " more " + ((countLeft == 1) ? "time" : "times") +
            " for this version."
    );

    dialog.updateManager.remindMeLater(false);
    // Setting OK first keeps the shell's close listener from running its forced-update prompt.
    dialog.setReturnCode(Window.OK);
    dialog.close();
  }
}
