package app.schedule.ui;

import java.util.Collection;

import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.Feature;

/**
 * The licence checks run before a job (export, import, comparison, migration, script...) runs or is
 * scheduled. Scheduling a job, and running a job of more than one unit at once, are part of the
 * Tasks feature; when the licence's edition lacks it, the upgrade message is shown and the check
 * fails.
 */
public final class LicenseDialogs {

	private LicenseDialogs() {
	}

	/**
	 * @param unitCount the number of units the job runs
	 * @return whether the job may run (or be scheduled)
	 */
	public static boolean checkLicense(Shell shell, int unitCount, JobKind kind) {
		if (kind == JobKind.JOB_SCHEDULING || unitCount > 1) {
			return AppInfo.checkFeature(shell, Feature.TASKS);
		}
		return true;
	}

	public static boolean checkLicense(Shell shell, Collection<?> units, JobKind kind) {
		return checkLicense(shell, units.size(), kind);
	}

	public static boolean checkImportLicense(Shell shell, int unitCount, JobKind kind) {
		return checkLicense(shell, unitCount, kind);
	}

	public static boolean checkExportLicense(Shell shell, int unitCount, JobKind kind) {
		return checkLicense(shell, unitCount, kind);
	}

	public static boolean checkComparisonLicense(Shell shell, int pairCount, JobKind kind) {
		return checkLicense(shell, pairCount, kind);
	}

	public static boolean checkJobLimit(Shell shell, int unitCount, JobKind kind) {
		return checkLicense(shell, unitCount, kind);
	}

	public static boolean checkUnitCountLicense(Shell shell, int unitCount, JobKind kind) {
		return checkLicense(shell, unitCount, kind);
	}

	public static boolean checkPermission(Shell shell, int unitCount, JobKind kind) {
		return checkLicense(shell, unitCount, kind);
	}

	public static boolean confirmExecution(Shell shell, int unitCount, JobKind kind) {
		return checkLicense(shell, unitCount, kind);
	}
}
