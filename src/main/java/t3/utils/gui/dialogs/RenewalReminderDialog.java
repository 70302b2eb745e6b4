/*
 * Shows a system-modal warning that a dated licence is about to end, and opens a renewal web page
 * if the user takes the first button. checkAndShow decides whether to show it, using the days
 * until expiry and a snooze threshold kept under "renewReminderDays" in the "RenewReminder"
 * preference store. Declining lowers that threshold, so the reminder returns as expiry gets
 * closer. The message and button labels depend on whether the licence allows offline use.
 */
package t3.utils.gui.dialogs;

import java.time.Clock;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

import t3.common.license.DatedLicense;
import t3.common.license.License;
import t3.common.license2.AccountLicense;
import app.utils.AppInfo;
import app.utils.ApplicationLinks;
import t3.utils.preferences.PreferencesManager;
import t3.utils.preferences.PropertyStore;

public class RenewalReminderDialog extends MessageDialogWithContent {

    /**
     * Set by open: true only when button 0 was pressed.
     */
    private boolean renewed;

    public RenewalReminderDialog(Shell parentShell, long period, DatedLicense licence) {
        super(parentShell, "Renewal Reminder", null,
                buildMessage(period, licence),
                MessageDialog.WARNING,
                new String[]{licence.isOfflineAllowed() ? "Visit" : "Renew Now",
                        period <= 1 ? "I Understand" : "Remind Me Later"},
                0);
        setShellStyle(SWT.TITLE | SWT.SYSTEM_MODAL);
    }

    private static String buildMessage(long daysLeft, DatedLicense licence) {
        if (!licence.isOfflineAllowed()) {
            return "In " + formatDaysLeft(daysLeft) + " your subscription to Acme Workbench will end.\n" +
                    "\n" +
                    "If you do not renew, you will no longer have access to Acme Workbench.";
        }

        return "In " + formatDaysLeft(daysLeft) + " your " + "Project License" + " for Acme Workbench will come to an end.\n" +
                "\n" +
                "If you would like to continue working with Acme Workbench, please visit " +
                (licence instanceof AccountLicense
                        ? ApplicationLinks.ACCOUNT_LICENSING
                        : ApplicationLinks.LICENSING)
                + " for all of our licensing options.";
    }

    private static String formatDaysLeft(long daysLeft) {
        // Zero or negative days read as "less than 24h"; e.g. 1 gives "1 day" and 5 gives "5
        // days".
        if (daysLeft < 1) {
            return "less than 24h";
        } else if (daysLeft == 1) {
            return "1 day";
        } else {
            return daysLeft + " days";
        }
    }

    @Override
    public int open() {
        int button = super.open();
        // Only the first button counts as a renewal.
        renewed = button == 0;
        return button;
    }

    public boolean isRenewed() {
        return renewed;
    }

    public static void checkAndShow(Shell shell) {
        PropertyStore properties = PreferencesManager.getInstance().getStore("RenewReminder");

        License license = AppInfo.getLicense();
        // Shown only for a valid DatedLicense that reports isPerpetualLicense and not
        // isSubscription; every other case returns without touching preferences.
        if (!license.getStatus().isValid()) {
            return;
        }

        if (!(license instanceof DatedLicense)) {
            return;
        }

        DatedLicense datedLicense = (DatedLicense)license;
        if (!datedLicense.isPerpetualLicense()) {
            return;
        }

        if (datedLicense.isSubscription()) {
            return;
        }

        long daysLeft = datedLicense.daysUntilExpiry(Clock.systemDefaultZone());
        // Offline-capable licences are reminded in their last 7 days, others in their last 30.
        long alertRange = datedLicense.isOfflineAllowed() ? 7 : 30;
        if (daysLeft <= alertRange) {
            // The threshold defaults to the full alert range, so the dialog shows the first time
            // expiry is in range; e.g. 20 days left with a range of 30 and nothing stored gives
            // 30, and 20 <= 30 shows it.
            long dismissedDays = properties.getInt("renewReminderDays", (int)alertRange);

            if (daysLeft <= dismissedDays) {
                final RenewalReminderDialog dialog = new RenewalReminderDialog(shell, daysLeft, datedLicense);

                // create() builds the shell before open(); isRenewed is read after open returns.
                dialog.create();
                dialog.open();

                if (dialog.isRenewed()) {
                    ApplicationLinks link = linkFor(datedLicense);
                    Program.launch(link.getUrl());
                } else {
                    int days;
                    // Snoozing stores the next threshold: with 10 days left it stores 7, so the
                    // dialog appears again only at 7 days or fewer. At 1 day or fewer it stores
                    // -1, so it appears again only once daysLeft reaches -1.
                    if (daysLeft <= 1) {
                        days = -1;
                    } else if (daysLeft <= 7) {
                        days = 1;
                    } else if (daysLeft <= 14) {
                        days = 7;
                    } else {
                        days = 14;
                    }

                    properties.putInt("renewReminderDays", days);
                    properties.save();
                }

                dialog.close();
            }
        } else {
            // Outside the alert range the threshold is reset to 30.
            properties.putInt("renewReminderDays", 30);
            properties.save();
        }
    }

    private static ApplicationLinks linkFor(DatedLicense licence) {
        // Checked in order: account licences first, then offline-capable, core and pro, with a
        // default link when none match.
        if (licence instanceof AccountLicense) {
            return ApplicationLinks.ACCOUNT_RENEWAL;
        }
        if (licence.isOfflineAllowed()) {
            return ApplicationLinks.OFFLINE_RENEWAL;
        }
        if (licence.isCore()) {
            return ApplicationLinks.CORE_RENEWAL;
        }
        if (licence.isPro()) {
            return ApplicationLinks.PRO_RENEWAL;
        }
        return ApplicationLinks.DEFAULT_RENEWAL;
    }
}
