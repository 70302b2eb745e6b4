package t3.eldanex.gui.activation;

import java.util.TimerTask;

import t3.common.license.License;
import t3.common.license2.LicenseManager;
import t3.utils.widgets.SwtUtils;

/**
 * Runs once the browser sign-in has completed: fetches the signed-in account's licence and lets
 * the login page decide, on the UI thread, whether activation is done or polling goes on.
 */
class LoginPollTask extends TimerTask {
    final LoginPage page;

    LoginPollTask(LoginPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        LicenseManager.getInstance().refreshLicense();
        final boolean activated = LicenseManager.getInstance().getLicense() != License.NONE;
        SwtUtils.asyncExec(() -> {
            if (page.getControl() == null || page.getControl().isDisposed()) {
                return;
            }
            page.loggedIn = true;
            page.activated = activated;
            page.refresh();
            page.getWizard().getContainer().updateButtons();
        });
    }
}
