/*
 * Handles 'Remind me later' on UpdateReadyDialog. It tells the user how many reminders remain,
 * records the reminder and closes with OK, so the dialog's close listener leaves it alone.
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.DialogUtils;

/**
* Event listener for when a user clicks 'Remind me later' on the {@link UpdateReadyDialog}
*/

class RemindLaterCountInstallListener extends SelectionAdapter {
  final UpdateReadyDialog dialog;

  RemindLaterCountInstallListener(UpdateReadyDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Read before remindMeLater is called: a count of 3 shows '2 more times' and a count of 2
    // shows '1 more time'.
    var countLeft = dialog.updateManager.getRemindMeLaterCount() - 1;

    DialogUtils.showInfo(dialog.getShell(),
        "Remind me later",
        "You can select \"Remind me later\" " + countLeft +
            " more " + ((countLeft == 1) ? "time" : "times") +
            " for this version."
    );

    dialog.updateManager.remindMeLater(false);
    // OK must be set before close(); otherwise the close listener would treat this as a dismissal.
    dialog.setReturnCode(Window.OK);
    dialog.close();
  }
}
