package t3.common.license.limits;

import java.util.function.Function;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.license.state.LicenseState;
import t3.utils.gui.dialogs.DialogUtils;

/**
 * The limits that a limited licence (the trial) puts on the jobs, and the notice that tells the
 * user of them.
 */
public final class LicenseLimits {

	private LicenseLimits() {
	}

	/**
	 * Whether the licence in force is a limited one.
	 */
	public static boolean isLimited() {
		return LicenseState.isLimited();
	}

	/**
	 * Tells the user of a limit of the licence in force.
	 *
	 * @param message the text, given the name of the licence in force
	 * @param key     names the notice in the log
	 */
	public static void showLimitNotice(Shell parent, String title, Function<String, String> message, String key) {
		Logger.info("Licence limit notice: {}", key);
		DialogUtils.showInfo(parent, title, message.apply("trial license"));
	}
}
