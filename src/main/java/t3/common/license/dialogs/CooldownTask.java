package t3.common.license.dialogs;

import java.util.TimerTask;

/**
 * The one cooldown timer task shared by all e-mail verification dialogs: counts the resend
 * cooldown down by one each run and ends itself at 0, so the next cooldown starts a new one.
 */
class CooldownTask extends TimerTask {

    @Override
    public void run() {
        if (EmailVerificationDialog.resendCooldown.updateAndGet(value -> Math.max(0, value - 1)) == 0) {
            cancel();
            EmailVerificationDialog.cooldownTask = null;
        }
    }
}
