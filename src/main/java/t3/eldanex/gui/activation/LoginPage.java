/*
 * Drives the browser sign-in step of the activation wizard. refresh starts a sign-in for the
 * wizard's current login session, or reuses it, and shows a spinner while waiting; when the
 * sign-in completes, a one-off poll task is scheduled. Once the public loggedIn and activated
 * flags are both true, a later refresh moves the wizard to the next page. A failed sign-in sends
 * the wizard to the finish page, posted to the UI thread through asyncExec, and only if this page
 * is still visible.
 */
package t3.eldanex.gui.activation;

import java.util.Timer;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountManager;
import t3.common.auth.LoginSession;
import app.utils.ComponentDescriptor;
import app.utils.gui.BusyIndicator2;
import app.utils.gui.BusyIndicatorFactory;
import t3.utils.gui.images.IconName;
import app.utils.gui.PopupShells;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class LoginPage extends AbstractWizardPage {
    /**
     * Public completion flags. refresh advances only when both are true, while Next is enabled by
     * loggedIn alone.
     */
    public boolean loggedIn = false;
    public boolean activated = false;

    /**
     * When set, the next refresh does nothing except clear it. The completion branch of refresh
     * clears it as well.
     */
    private boolean skipNextRefresh = false;

    BusyIndicator2 spinner;
    final AccountManager accountManager = AccountManager.INSTANCE;

    Link activationCodeLink;

    /** The login session whose sign-in this page started, and that sign-in. */
    private LoginSession startedSession;
    /**
     * Paired with startedSession: a new sign-in starts only when the wizard hands out a different
     * session object, so repeated refreshes reuse this future.
     */
    private CompletableFuture<Void> signIn;

    public LoginPage(String pageName) {
        super(pageName);
    }

    /* ------------------------------------------------------------
       AbstractWizardPage implementation
       ------------------------------------------------------------ */
    @Override
    void createContents(@Nonnull Composite container) {
        Composite mainComposite = new Composite(container, SWT.NONE);
        mainComposite.setLayout(GridLayoutBuilder.create().spacing(-1, 15).margins(30, 30, 30, 30).build());
        mainComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        Label title = (Label) SwtUtils.createTextControl(mainComposite, false);
        title.setText("Sign up or log in to your Quillon Account");
        title.setFont(getTitleFont());

        Label line2 = (Label) SwtUtils.createTextControl(mainComposite, false);
        String line2Text = "Your default browser will launch to continue the product activation.\n" +
            "Please follow the steps on screen.";
        line2.setText(line2Text);

        SwtUtils.createSeparator(mainComposite);

        Composite spinnerComposite = new Composite(mainComposite, SWT.NONE);
        spinnerComposite.setLayout(PopupShells.createZeroMarginLayout(2));
        spinnerComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        spinner = BusyIndicatorFactory.create(spinnerComposite, SWT.NONE, IconName.Spinner16x16);
        // Created stopped; refresh starts it while waiting for the sign-in.
        spinner.stop();

        Label spinnerLabel = (Label) SwtUtils.createTextControl(spinnerComposite, false);
        spinnerLabel.setText("After successful login or registration, this window will automatically refresh.");

        Composite butComposite = new Composite(mainComposite, SWT.NONE);
        butComposite.setLayout(PopupShells.createZeroMarginLayout(1));
        butComposite.setLayoutData(GridDataBuilder.create().grab(false, true).align(SWT.LEFT, SWT.BOTTOM).build());

        // Hidden until the first sign-in starts. Clicking it asks the container to show the
        // wizard's loginPage.
        activationCodeLink = createLink(butComposite, null,
            "Need to type an activation code?",
            () -> getContainer().showPage(getActivationWizard().loginPage));

        activationCodeLink.setVisible(false);
    }

    /* ------------------------------------------------------------
       Public methods
       ------------------------------------------------------------ */
    @Override
    public void refresh() {
        if (loggedIn && activated) { // Activation is complete.
            skipNextRefresh = false;

            // getNextPage returns null when no page follows, and the wizard then stays where it
            // is.
            IWizardPage nextPage = getNextPage();
            if (nextPage != null) { // If next page is null, we are done.
                getContainer().showPage(nextPage);
            }
        }
        else if (skipNextRefresh) {
            skipNextRefresh = false;
        }
        else {
            // The spinner runs while waiting for the sign-in, which starts once per login session
            // (the browser opens and the activation code link shows). Success starts polling;
            // failure, such as the account service refusing the sign-in, is logged and shows the
            // error page.
            spinner.start();
            LoginSession session = getActivationWizard().getImportedLicense();
            // This is a reference comparison, so a distinct session object starts a fresh sign-in
            // even if it is equal in content.
            if (session != startedSession) {
                startedSession = session;
                signIn = accountManager.startLogin(session);
                activationCodeLink.setVisible(true);
            }
            // A new pair of callbacks is attached on every refresh that reaches this branch, not
            // only when a new sign-in starts.
            ComponentDescriptor.whenDone(signIn, v -> scheduleDelayedRefresh(), e -> {
                Logger.error(e);
                SwtUtils.asyncExec(() -> {
                    // The check keeps the user from being pulled to the finish page if they have
                    // already left this page when the failure arrives.
                    if (isPageVisible()) {
                        getContainer().showPage(getActivationWizard().finishPage);
                    }
                });
            });
        }
    }

    /**
     * Clears both flags, then runs a LoginPollTask once, 2500 ms later, on a new daemon Timer so
     * the pending poll does not keep the JVM alive. Each call creates its own Timer thread.
     */
    private void scheduleDelayedRefresh() {
        this.loggedIn = false;
        this.activated = false;

        Timer t = new Timer(true);
        t.schedule(new LoginPollTask(this), 2500);
    }

    /**
     * Performs the same flag reset as scheduleDelayedRefresh but schedules no poll.
     */
    public void resetLoginState() {
        this.loggedIn = false;
        this.activated = false;
    }

    @Override
    public boolean canFlipToNextPage() {
        // Next becomes available as soon as loggedIn is true, even before activated is set.
        return loggedIn;
    }

    @Override
    @Nonnull
    public PageType getPageType() {
        return PageType.LoginPage;
    }
}
