/*
 * Timer task that closes a dismissible notification when its delay runs out.
 */
package t3.utils.gui.notification;

import java.util.TimerTask;

import t3.utils.widgets.SwtUtils;

class CloseTask extends TimerTask {
	final DismissibleDialog dialog;

	CloseTask(DismissibleDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		// The task runs on the Timer's own thread, and SWT widgets may only be used on the UI
		// thread, so the close is handed to that thread.
		SwtUtils.runOnUiThread(dialog::close);
	}
}
