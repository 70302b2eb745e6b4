/*
 * Runs every second on the verification dialog's timer. It shows the shared resend cooldown in the
 * link, and once the cooldown is no longer positive it re-enables the link and cancels itself.
 */
package t3.common.license.dialogs;

import java.util.TimerTask;

import t3.utils.widgets.SwtUtils;

class ResendCountdownTask extends TimerTask {
    final EmailVerificationDialog dialog;

    ResendCountdownTask(EmailVerificationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (EmailVerificationDialog.resendCooldown.get() > 0) {
            // runIfNotDisposed guards both branches, so a closed dialog's disposed link is never
            // touched.
            SwtUtils.runIfNotDisposed(dialog.resendLink, () -> {
                dialog.updateResendLabel(EmailVerificationDialog.resendCooldown.get());
            });
        } else {
            SwtUtils.runIfNotDisposed(dialog.resendLink, () -> {
                dialog.updateResendLabel(0);
                dialog.resendLink.setEnabled(true);
            });
            cancel();
        }
    }
}
