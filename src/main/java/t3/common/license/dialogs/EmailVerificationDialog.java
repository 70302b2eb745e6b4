/*
 * Gates a feature behind email verification. requireVerification first syncs the stored usage
 * token with the server, and if it is still unverified, opens this dialog. The dialog requests a
 * verification email, animates a spinner and schedules a check task five seconds later on one
 * shared daemon Timer. A resend link lets the user ask for another email; a successful resend sets
 * a static cooldown counter to 60, which every instance shares, and the link stays disabled with a
 * countdown label until ResendCountdownTask sees it at zero. close() stops the spinner and cancels
 * the pending check.
 */
package t3.common.license.dialogs;

import static t3.common.license2.EmailVerificationStatus.NEEDS_REVERIFICATION;
import static t3.common.license2.EmailVerificationStatus.VERIFIED;
import static app.utils.gui.FontKey.IN_APP_REGISTRATION_DIALOG_TITLE_FONT;
import static t3.utils.gui.notification.NotificationType.SUCCESS;
import static t3.utils.gui.images.IconName.Help;
import static t3.utils.gui.images.IconName.Redo;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.common.license.client.LicenseClient;
import t3.common.license.client.LicenseClientException;
import t3.common.license2.EmailVerificationStatus;
import t3.common.license2.LicenseInfo;
import t3.common.license2.LicenseManager;
import t3.common.license2.UsageTokenStore;
import app.eldanex.gui.AppWindow;
import app.utils.Platform;
import t3.utils.analytics.Analytics;
import app.utils.gui.BusyIndicator2;
import app.utils.gui.BusyIndicatorFactory;
import app.utils.gui.FontFactory;
import app.utils.gui.PopupShells;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs.SettingsTrayDialog;
import t3.utils.gui.notification.NotificationManager;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.ApplicationLinks;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class EmailVerificationDialog extends SettingsTrayDialog {

    /**
     * Remaining resend cooldown, set to 60 on each successful resend; zero or less means no
     * cooldown. Being static, a dialog opened again during a cooldown resumes the countdown and
     * skips the automatic request in initVerificationWait.
     */
    static final AtomicInteger resendCooldown = new AtomicInteger();

    /**
     * Daemon timer, so pending tasks do not keep the JVM alive; every task here runs on its single
     * background thread, not the SWT UI thread.
     */
    private static final Timer timer = new Timer(true);

    /** cooldown decrement timer **/
    static TimerTask cooldownTask;
    /**
     * One client serves both the automatic request made on open and the manual resends.
     */
    final LicenseClient verificationRequester = new LicenseClient();

    /**
     * Status the dialog was opened with; only NEEDS_REVERIFICATION changes the wording, to
     * "re-verify".
     */
    private final EmailVerificationStatus status;
    private BusyIndicator2 spinner;

    private final String email;
    Link resendLink;
    /** check if the status has become VERIFIED **/
    private TimerTask closeTask;

    private final String actionDescription;

    public EmailVerificationDialog(Shell parentShell, EmailVerificationStatus status, String title, String actionDescription) {
        super(parentShell, null, false);

        setTitle(title);
        this.actionDescription = actionDescription;

        this.status = status;

        final AccountDetails accountDetails = AccountManager.INSTANCE.getAccountDetails();
        // Falls back to a placeholder when no account details are loaded, so the message still
        // formats.
        this.email = accountDetails == null ? "[unknown]" : accountDetails.getEmail();
    }

    /**
     * Does nothing without a stored token or when the token already says VERIFIED. Otherwise it
     * fetches the status from the server on the calling thread. On VERIFIED it refreshes the
     * license and queues a main window refresh on the UI thread. Fetch failures are only logged,
     * so callers continue with the stored token.
     */
    public static void checkVerificationStatus() {
        LicenseInfo token = UsageTokenStore.getInstance().loadToken();
        if (token == null) {
            return;
        }

        if (token.getEmailAddressVerificationStatus() == VERIFIED) {
            return;
        }

        try {
            final LicenseClient verificationRequester = new LicenseClient();

            final EmailVerificationStatus tokenResponse = verificationRequester.fetchVerificationStatus();
            if (tokenResponse == VERIFIED) {
                try {
                    LicenseManager.getInstance().refreshLicense();
                } catch (Exception e) {
                    // A failed license refresh is logged at debug level only; the window refresh
                    // below still runs.
                    Logger.debug(e);
                }

                SwtUtils.asyncExec(AppWindow.getInstance()::refresh);
            }

        } catch (LicenseClientException e) {
            Logger.warn(e);
        } catch (IOException e) {
            Logger.warn(e, "Verification status could not be fetched");
        }
    }

    /**
     * @return true if the email has been verified
     */
    public static boolean requireVerification(Shell parentShell, String title, String actionDescription, String locator) {

        // Runs first, so a verification completed elsewhere is picked up before deciding whether
        // to show the dialog.
        checkVerificationStatus();

        LicenseInfo token = UsageTokenStore.getInstance().loadToken();
        if (token == null) {
            // is no usage token available for this environment, we won't demand verification
            return false;
        }

        if (token.getEmailAddressVerificationStatus() == VERIFIED) {
            return true;
        }

        // The token's status picks the dialog wording. After open() returns, the token is read
        // again so that a verification completed while the dialog was shown decides the result.
        new EmailVerificationDialog(parentShell, token.getEmailAddressVerificationStatus(), title, actionDescription).open();
        Analytics.INSTANCE.logEmailVerificationBannerOpened(locator);

        token = UsageTokenStore.getInstance().loadToken();
        if (token == null) {
            Logger.warn("Usage token became null after waiting for email verification, exiting.");
            return false;
        }

        // A false result covers both an address that is still unverified and a token that
        // disappeared; the success notification appears only for VERIFIED.
        final boolean result = token.getEmailAddressVerificationStatus() == VERIFIED;
        if (result) {
            showSuccessMessage(parentShell);
        }

        return result;
    }

    private static void showSuccessMessage(Shell parentShell) {
        NotificationManager.INSTANCE.showDismissible(parentShell, SUCCESS, "Your email address has been successfully verified. You can now use all the features provided by Team Sharing." );
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite main = (Composite) super.createDialogArea(parent);
        // Two columns: the icon on the left and the message on the right. Rows added later to main
        // fill these columns in pairs.
        main.setLayout(GridLayoutBuilder.create().margins(25, 25, 25, 25).spacing(15, 0).columns(2).build());
        main.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        final Composite iconArea = new Composite(main, SWT.NONE);
        iconArea.setLayout(GridLayoutBuilder.create().build());
        iconArea.setLayoutData(GridDataBuilder.create().build());
        final Label iconLabel = new Label(iconArea, SWT.NONE);
        iconLabel.setImage(ImageRegistry.getImage(IconName.EmailVerificationWaiting));

        final Composite messageArea = new Composite(main, SWT.NONE);
        messageArea.setLayout(GridLayoutBuilder.create().spacing(0, 10).build());
        messageArea.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        addSectionTitle(messageArea, "Please verify your email address");

        final Label messageLabel = new Label(messageArea, SWT.NONE);
        // Placeholders in order: the verb chosen from status, the caller's action description and
        // the account email. For example, NEEDS_REVERIFICATION with action "export data" reads
        // "...need to re-verify your email address before you can export data."
        messageLabel.setText(String.format("" +

                "For your security, we need to %s your email address before you\n" +
                "can %s.\n" +
                "\n" +
                "To continue, please click on the link we sent to\n" +
                "%s.\n" +
                "\n" +
                "You can complete this step now, or close this dialog and try again at\n" +
                "a later time.\n"

                , status == NEEDS_REVERIFICATION ? "re-verify" : "verify", actionDescription, email));

        SwtUtils.addSpacer(messageArea);

        final Composite processLine = new Composite(messageArea, SWT.NONE);
        processLine.setLayout(PopupShells.createZeroMarginLayout(2));

        spinner = BusyIndicatorFactory.create(processLine, SWT.NONE, IconName.Spinner16x16);
        // Prepared here but animated only once initVerificationWait starts it.
        spinner.prepare();

        Label processLabel = new Label(processLine, SWT.NONE);
        processLabel.setText("Waiting for the process to complete. After successful\nverification, this dialog will automatically close.");

        SwtUtils.addSpacer(messageArea);

        // buffer
        Composite buffer = new Composite(main, SWT.NONE);
        buffer.setLayout(PopupShells.createZeroMarginLayout(1));
        // Spans both columns and grabs spare height, pushing the link rows to the bottom of the
        // dialog.
        buffer.setLayoutData(GridDataBuilder.create().span(2, 1).grab(true, true).build());

        final Composite reverifyLine = new Composite(main, SWT.NONE);
        reverifyLine.setLayout(PopupShells.createZeroMarginLayout(1));
        // Empty cell in the left column, so the resend link added next lands in the right column
        // under the message.
        reverifyLine.setLayoutData(GridDataBuilder.create().build());

        // The cooldown is set and started only when the request returns normally. A
        // LicenseClientException is only logged, while an IOException opens an error dialog; in
        // both cases the link stays enabled.
        resendLink = addLink(main, Redo, "Resend verification email", () -> {
            try {
                verificationRequester.requestVerification(true);

                resendCooldown.set(60);
                startResendCooldown();

                DialogUtils.showInfo(getShell(), "Verification email sent", "A verification email has been sent to " + email + ".\nPlease click the link in the email to verify your account.");
            } catch (LicenseClientException e) {
                Logger.warn(e);
            } catch (IOException ex) {
                DialogUtils.showError(getShell(), "Error requesting verification email", "Studio 3T could not request a verification email.", ex);
            }

        });

        final Composite contactLine = new Composite(main, SWT.NONE);
        contactLine.setLayout(PopupShells.createZeroMarginLayout(1));
        // Left-column filler again, so the contact link aligns under the resend link.
        contactLine.setLayoutData(GridDataBuilder.create().build());
        {

            // The tracked contact URL is built on each click rather than when the dialog opens.
            final Supplier<String> supplier = () -> ApplicationLinks.CONTACT.withSource("email-verification-dialog").withMedium("link")
                    .withContent("contact-support")
                    .getUrl();

            addLink(main, Help, "Contact support", () -> Program.launch(supplier.get()));

        }

        // A cooldown left over from an earlier dialog resumes here, disabling the link
        // immediately.
        if (resendCooldown.get() > 0) {
            startResendCooldown();
        }

        // Runs after the spinner is created, because it starts the spinner's animation.
        initVerificationWait();

        return main;
    }

    /**
     * For example, cd 42 gives "Resend verification email (42)" and cd 0 drops the suffix. The
     * grandparent (main, via the composite from addLink) is laid out again so the changed width
     * fits.
     */
    final void updateResendLabel(int cd) {
        resendLink.setText(String.format("<a>Resend verification email%s</a>", cd != 0 ? " (" + cd + ")" : ""));
        final Composite parent = resendLink.getParent().getParent();
        parent.layout(true, true);
    }

    private static void startCooldownTimer() {
        // Static guard: while cooldownTask is non-null, further calls return, so repeated resends
        // or dialogs do not add a second periodic task.
        if (cooldownTask != null) {
            return;
        }

        cooldownTask = new CooldownTask();
        // First run one second after scheduling, then every second.
        timer.schedule(cooldownTask, 1000, 1000);

    }

    private void startResendCooldown() {
        // The label shows the current count and the link is disabled before the per-dialog
        // countdown task starts updating it each second.
        updateResendLabel(resendCooldown.get());
        resendLink.setEnabled(false);

        startCooldownTimer();

        // Each call adds a new countdown task bound to this dialog; that task cancels itself when
        // the cooldown is no longer positive.
        timer.schedule(new ResendCountdownTask(this), 1000, 1000);
    }

    private void addSectionTitle(Composite parent, String sectionTitle) {
        final Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(GridLayoutBuilder.create().margins(0, 0, 0, 15).build());
        comp.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        final Label label = new Label(comp, SWT.NONE);
        label.setFont(getTitleFont());
        label.setText(sectionTitle);
    }

    /**
     * Puts an optional icon and a Link in a new composite under parent, using two columns only
     * when an icon is given. The returned Link runs action on selection.
     */
    private Link addLink(Composite parent, IconName icon, String text, Runnable action) {
        final boolean hasIcon = icon != null;

        final Composite link = new Composite(parent, SWT.NONE);
        link.setLayout(PopupShells.createZeroMarginLayout(hasIcon ? 2 : 1));

        if (hasIcon) {
            final Label label = new Label(link, SWT.NONE);
            label.setImage(ImageRegistry.getImage(icon));
        }

        // This local shadows the field; the field is assigned only from the return value in
        // createDialogArea.
        final Link resendLink = new Link(link, SWT.NONE);
        resendLink.setText("<a>" + text + "</a>");
        resendLink.addSelectionListener(new RunnableSelectionListener(this, action));

        if (Platform.isMac() && !ThemeSettings.INSTANCE.isDarkTheme()) {
            // re-apply the background so the link matches its parent on macOS
            resendLink.setBackground(resendLink.getBackground());
        }

        return resendLink;
    }

    private Font getTitleFont() {
        return FontFactory.getFont(IN_APP_REGISTRATION_DIALOG_TITLE_FONT, SwtUtils.getDisplay());
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Close is the only button and the default one.
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Close goes through close() so the spinner and pending check are shut down; other ids get
        // the default handling.
        switch (buttonId) {
            case IDialogConstants.CLOSE_ID:
                close();
                break;
            default:
                super.buttonPressed(buttonId);
        }
    }

    @Override
    public boolean close() {
        // The spinner may already be disposed if its widgets were torn down first, so it is
        // stopped only while alive.
        if (!spinner.isDisposed()) {
            spinner.stop();
        }
        // Cancels the pending check so it cannot act on a closed dialog; closeTask is null if the
        // dialog area was never built.
        if (closeTask != null) {
            closeTask.cancel();
        }
        return super.close();
    }

    /**
     * Starts the spinner and requests a verification email unless a resend cooldown is still
     * running, so reopening right after a resend sends nothing extra. Request failures are logged
     * without telling the user, and the first check is scheduled five seconds later.
     */
    private void initVerificationWait() {
        spinner.startAnimation();

        if (resendCooldown.get() <= 0) {
            try {

                verificationRequester.requestVerification(false);

            } catch (LicenseClientException e) {
                Logger.warn(e);
            } catch (IOException ex) {
                Logger.warn(ex, "Verification could not be requested");
            }
        }

        scheduleClose(5000L);
    }

    private void scheduleClose(long delayMillis) {
        // closeTask is replaced on each call, so close() cancels only the most recently scheduled
        // check.
        closeTask = new VerificationCheckTask(this);
        timer.schedule(closeTask, delayMillis);
    }

}
