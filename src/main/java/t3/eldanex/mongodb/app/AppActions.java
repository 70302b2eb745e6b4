package t3.eldanex.mongodb.app;

import app.eldanex.gui.AppWindow;
import t3.utils.widgets.SwtUtils;

/**
 * What the program does after the user changed its licence state.
 */
public final class AppActions {

	private AppActions() {
	}

	/**
	 * After the trial was switched off without a licence key, the main window shows the free
	 * edition.
	 */
	public static void afterTrialDisabled() {
		AppWindow window = AppWindow.getInstance();
		if (window != null) {
			SwtUtils.asyncExec(window.getShell(), window::refresh);
		}
	}
}
