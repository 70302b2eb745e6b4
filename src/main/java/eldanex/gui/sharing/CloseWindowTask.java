/*
 * Timer task that, when it fires on the Timer's own thread, clears the main window's popup-closing
 * flag and then cancels the timer that ran it.
 */
package eldanex.gui.sharing;

import java.util.Timer;
import java.util.TimerTask;

import app.eldanex.gui.AppWindow;

class CloseWindowTask extends TimerTask {

    final ResourcePopupWindow window;
    final Timer timer;

    CloseWindowTask(final ResourcePopupWindow popup, final Timer timer) {
        window = popup;
        this.timer = timer;
    }

    @Override
    public void run() {
        AppWindow.getInstance().setPopupClosing(false);
        // Cancelling from inside run makes this the timer's last execution and lets its thread
        // end.
        timer.cancel();
    }
}
