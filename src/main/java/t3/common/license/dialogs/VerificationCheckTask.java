package t3.common.license.dialogs;

import java.util.TimerTask;

import t3.common.license2.EmailVerificationStatus;
import t3.common.license2.LicenseInfo;
import t3.common.license2.UsageTokenStore;
import t3.utils.widgets.SwtUtils;

/**
 * Checks a while after an e-mail verification dialog opened whether the address has been verified
 * meanwhile, and then closes the dialog.
 */
class VerificationCheckTask extends TimerTask {

    final EmailVerificationDialog dialog;

    VerificationCheckTask(EmailVerificationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        EmailVerificationDialog.checkVerificationStatus();
        LicenseInfo token = UsageTokenStore.getInstance().loadToken();
        if (token != null && token.getEmailAddressVerificationStatus() == EmailVerificationStatus.VERIFIED) {
            SwtUtils.asyncExec(dialog.getShell(), dialog::close);
        }
    }
}
