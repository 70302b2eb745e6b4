/*
 * TimerTask whose run, on the timer's thread, hands the dialog's close call to the SWT
 * user-interface thread through asyncExec on the default Display.
 */
package t3.utils.gui.notification;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

/**
 * Notification dialog closing task
 */
class DialogCloseTask extends TimerTask {

    final DismissibleDialog dialog;

     DialogCloseTask(DismissibleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        Display d = Display.getDefault();
        DismissibleDialog target = this.dialog;
        d.asyncExec(() -> {
            target.close();
        });
    }
}
