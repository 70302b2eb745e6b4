package t3.common.license.state;

import app.utils.AppInfo;

/**
 * The state of the licence in force as the jobs see it. A limited licence (the trial) lets the
 * job run, but with its limits and an upgrade notice.
 */
public final class LicenseState {

    private LicenseState() {
    }

    /**
     * Whether the licence in force is a limited one: a trial licence is in force.
     */
    public static boolean isLimited() {
        return AppInfo.getInstance().isEnabled();
    }
}
