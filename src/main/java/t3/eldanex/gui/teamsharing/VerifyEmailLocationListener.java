package t3.eldanex.gui.teamsharing;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;

import t3.common.license2.EmailVerificationStatus;
import t3.common.license2.LicenseInfo;
import t3.common.license2.UsageTokenStore;
import t3.common.license.dialogs.EmailVerificationDialog;
import t3.sharing.service.InvitationService;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.notification.NotificationManager;
import t3.utils.gui.notification.NotificationType;

class VerifyEmailLocationListener extends LocationAdapter {


  final TeamSharingTab tab;

  VerifyEmailLocationListener(TeamSharingTab tab) {
    this.tab = tab;
  }

  /* (non-Javadoc)
   * @see org.eclipse.swt.browser.LocationAdapter#changing(org.eclipse.swt.browser.LocationEvent)
   */
  @Override
  public void changing(LocationEvent event) {
    if (event.location.startsWith("three://teamsharing/verifyemail/")) {
      if (!InvitationService.isAuthenticated()) {
        DialogUtils.showWarning(
          tab.getShell(),
          "Team Sharing not available",
          "Team Sharing is currently only available to users of account-based licenses. "
            + "Please sign in to a Brightlane Account which has a license associated with it.",
          false);
      } else {
        LicenseInfo token = UsageTokenStore.getInstance().loadToken();
        // Without a stored token the link is handled silently, with no message.
        if (token == null)
          return;
        // Any status other than VERIFIED leads to the verification prompt.
        if (token.getEmailAddressVerificationStatus() == EmailVerificationStatus.VERIFIED) {
          NotificationManager.INSTANCE.showDismissible(
            tab.getShell(),
            NotificationType.SUCCESS,
            "Your email address has already been verified. You can use all the features provided by Team Sharing.");
        } else {
          EmailVerificationDialog.requireVerification(
            tab.getShell(),
            "Team Sharing",
            "use Team Sharing",
            "Team Sharing startup tab");
        }
      }
    }
  }
}
