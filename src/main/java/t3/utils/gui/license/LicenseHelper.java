/*
 * Gathers the current licenses from three license managers and account details from the account
 * manager, all held in static fields, and exposes them to the license UI. collectLicenses orders
 * the known licenses for display. getLicenseStatus builds an AccountInfo summary from the account
 * license, the free license and the account details, and calls collectLicenses(false) for its
 * list. Other classes in the package reach the same manager instances through the getters; the
 * notice builder, for example, clears the tampered flag through getTokenTracker.
 */
package t3.utils.gui.license;

import java.util.ArrayList;
import java.util.List;

import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.common.license.License;
import t3.common.license.LicenseManager;
import t3.common.license2.AccountLicense;
import t3.common.license.free.FreeLicense;
import t3.common.license3.LegacyLicense;
import t3.common.license.trial.TrialLicense;

public class LicenseHelper {
    /**
     * Created here rather than fetched from a shared instance, so getTokenTracker hands out this
     * one object to every caller in the UI.
     */
    private static final LicenseManager tokenTracker = new t3.common.license.LicenseManager();
    private static final t3.common.license2.LicenseManager licenseProvider = t3.common.license2.LicenseManager.getInstance();
    private static final t3.common.license.free.FreeLicenseManager freeLicenseProvider = t3.common.license.free.FreeLicenseManager
            .getInstance();
    private static final AccountManager accountManager = AccountManager.INSTANCE;

    // Enterprise licenses come first, then an active trial, then the remaining licenses;
    // ended or deactivated trials are only listed on request.
    public static List<License> collectLicenses(boolean includeExpired) {
        List list = new ArrayList();
        final License licenseKey = tokenTracker.getStandaloneLicense();
        final License trial = tokenTracker.getTrialLicense();
        final License account = licenseProvider.getLicense();
        final License free = freeLicenseProvider.getLicense();
        // Each license is added at most once, because every pair of checks splits on isEnterprise
        // or on the trial state. Example: a non-enterprise account license, an active trial and an
        // enterprise legacy key give the order key, trial, account.
        if (account instanceof AccountLicense && account.isEnterprise())
            list.add(account);
        if (licenseKey instanceof LegacyLicense && licenseKey.isEnterprise())
            list.add(licenseKey);
        if (trial instanceof TrialLicense) {
            final TrialLicense tl = (TrialLicense) trial;
            if (!tl.isEnded() && !tl.isDeactivated())
                list.add(trial);
        }
        if (account instanceof AccountLicense && !account.isEnterprise())
            list.add(account);
        if (licenseKey instanceof LegacyLicense && !licenseKey.isEnterprise())
            list.add(licenseKey);
        // The free license is listed only when there is no account license and its status is
        // active, so the free and account licenses never appear together.
        if (!(account instanceof AccountLicense) && (free instanceof FreeLicense) && free.getStatus().isActive())
            list.add(free);
        // A trial that has ended or was deactivated goes last, and only when includeExpired is
        // true, so the status summary built below leaves it out.
        if (trial instanceof TrialLicense) {
            final TrialLicense tl = (TrialLicense) trial;
            if (tl.isEnded() || tl.isDeactivated()) {
                if (includeExpired)
                    list.add(trial);
            }

        }
        return list;
    }

    public static AccountManager getAccountManager() {
        return accountManager;
    }

    public static t3.common.license2.LicenseManager getLicenseProvider() {
        return licenseProvider;
    }

    public static AccountDetails getAccountDetails() {
        return accountManager.getAccountDetails();
    }

    public static LicenseManager getTokenTracker() {
        return tokenTracker;
    }

    /**
     * hasLicense is true for an account license, or for a free license when account details exist.
     * Otherwise holder and key stay empty strings, and the email is empty when there are no
     * account details.
     */
    public static AccountInfo getLicenseStatus() {
        boolean hasLicense = false;
        String holder = "";
        String licenseKey = "";
        License license = licenseProvider.getLicense();
        if (license instanceof AccountLicense) {
            AccountLicense al = (AccountLicense) license;
            hasLicense = true;
            holder = al.getHolder();
            licenseKey = al.getLicenseKey();
        } else if (freeLicenseProvider.getLicense() instanceof FreeLicense && getAccountDetails() != null) {
            hasLicense = true;
            holder = licenseProvider.getHolder();
            licenseKey = licenseProvider.getLicenseKey();
        }
        return new AccountInfo(holder, licenseKey,
                accountManager.getAccountDetails() == null ? "" : accountManager.getAccountDetails().getEmail(),
                hasLicense, collectLicenses(false));
    }
}
