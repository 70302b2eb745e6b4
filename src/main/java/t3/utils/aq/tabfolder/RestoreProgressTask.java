package t3.utils.aq.tabfolder;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.SwtUtils;

/**
 * Runs on the container's restore timer while a session is restored: keeps the progress bar of the
 * restore view moving, as the number of tabs still to come is not known.
 */
class RestoreProgressTask extends TimerTask {

	/** Progress-bar steps per tick (the bar runs from 0 to 100, then starts over). */
	private static final int STEP = 2;

	final TabFolderContainer manager;

	final Composite restoreControl;

	RestoreProgressTask(TabFolderContainer manager, Composite restoreControl) {
		this.manager = manager;
		this.restoreControl = restoreControl;
	}

	@Override
	public void run() {
		if (SwtUtils.isDisposedOrNull(restoreControl)) {
			cancel();
			return;
		}
		restoreControl.getDisplay().asyncExec(() -> {
			if (SwtUtils.isDisposedOrNull(manager.restoreProgress)) {
				return;
			}
			int next = manager.restoreProgress.getSelection() + STEP;
			manager.restoreProgress.setSelection(next > manager.restoreProgress.getMaximum() ? 0 : next);
		});
	}
}
