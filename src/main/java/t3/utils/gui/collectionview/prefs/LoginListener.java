/*
 * Starts an account sign-in when the button is pressed and switches the account panel's views once
 * sign-in finishes. The call returns a future at once. The sign-in link is shown straight away.
 * After success, the UI work is queued through SwtUtils.asyncExec on the panel's composite: it
 * hides the link, the signed-out and signed-in panels, shows the checking panel, and starts the
 * asynchronous license check. A failed sign-in is only logged, and the link stays visible.
 */
package t3.utils.gui.collectionview.prefs;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.pmw.tinylog.Logger;

import t3.common.auth.LoginSession;
import t3.utils.gui.license.LicenseHelper;
import t3.utils.widgets.SwtUtils;

class LoginListener extends SelectionAdapter {

    final AccountLicensePanel owner;
    final LoginSession loginRequest;

    LoginListener(AccountLicensePanel owner, LoginSession loginRequest) {
        this.owner = owner;
        this.loginRequest = loginRequest;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        try {

            // The login session passed in at construction is reused on each click.
            CompletableFuture<Void> signInRequest = LicenseHelper.getAccountManager().startLogin(loginRequest);
            signInRequest.whenComplete((loginResponse, error) -> {
                // The completion may come from a thread other than the UI thread, so no widget is
                // touched here.
                if (error != null) {
                    Logger.warn(error);
                } else {

                    // Each visibility change also sets GridData.exclude, so hidden panels give up
                    // their space in the grid layout.
                    SwtUtils.asyncExec(owner.composite, () -> {

                        ((GridData) owner.signInLink.getLayoutData()).exclude = true;
                        owner.signInLink.setVisible(false);

                        owner.signedOutPanel.setVisible(false);
                        ((GridData) owner.signedOutPanel.getLayoutData()).exclude = true;

                        owner.signedInPanel.setVisible(false);
                        ((GridData) owner.signedInPanel.getLayoutData()).exclude = true;

                        owner.checkingPanel.setVisible(true);
                        ((GridData) owner.checkingPanel.getLayoutData()).exclude = false;

                        owner.composite.layout(true, true);

                        // Runs after the checking panel is visible, so that panel is shown while
                        // the check is in progress.
                        owner.checkLicenseStatusAsync();

                    });
                }
            });

            //login was started without an exception, so show the sign-in link
            ((GridData) owner.signInLink.getLayoutData()).exclude = false;
            owner.signInLink.setVisible(true);

            // The link's exclude flag changed, so the layout must be redone for it to appear.
            owner.composite.layout(true, true);

        } catch (Exception ex) {
            // A failure to start login is only logged; the panel is left as it was.
            Logger.error(ex);
        }
    }
}
