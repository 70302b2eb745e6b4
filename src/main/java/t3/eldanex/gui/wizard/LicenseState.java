/*
 * Snapshot taken once at construction: whether the license was accepted for the running version,
 * and whether a post-install action is pending.
 */
package t3.eldanex.gui.wizard;

import app.utils.AppInfo;
import t3.utils.preferences.AppPreferences;

class LicenseState {
    public final boolean isLicensed;
    public final boolean isPostInstall;

    public LicenseState() {
        isLicensed = checkLicensed();
        isPostInstall = !AppInfo.getPostInstallAction().isNone();
    }

    private static boolean checkLicensed() {
        return AppPreferences.getInstance().isLicenseAccepted(AppInfo.getInstance().getVersion());
    }
}
