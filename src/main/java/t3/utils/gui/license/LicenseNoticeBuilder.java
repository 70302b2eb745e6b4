/*
 * Turns each kind of license into a NoticeModel for the license panel: a title, a body text, an
 * optional button action, an enabled flag and an optional severity message. It works as a visitor,
 * so License.accept chooses the matching visit method. The expiry checks count days with an
 * injectable clock. In the account license visit, later checks overwrite the action and message
 * set by earlier ones. Seat-unassigned therefore outranks over-usage, over-usage outranks expiry,
 * and expiry outranks a failing token verification. The trial visit reads the installed license
 * from AppInfo to name the edition the app falls back to.
 */
package t3.utils.gui.license;

import java.time.Clock;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import org.eclipse.swt.program.Program;

import t3.common.license.License;
import t3.common.license.LicenseVisitor;
import t3.common.license.NoLicense;
import t3.common.license2.AccountLicense;
import t3.common.license2.LicenseRefreshStatus;
import t3.common.license.free.FreeLicense;
import t3.common.license3.LegacyLicense;
import t3.common.license.trial.TrialLicense;
import t3.common.licensing.dialogs.LicenseRefreshFailedDialog;
import t3.common.licensing.dialogs.SeatUnassignedDialog;
import app.utils.AppInfo;
import app.utils.ApplicationLinks;
import t3.utils.gui.images.IconName;

class LicenseNoticeBuilder implements LicenseVisitor {
  /**
   * Run by the Reactivate button of a deactivated trial, right after the tampered flag is cleared.
   */
  private final Runnable reactivateAction;
  private Clock clock = Clock.systemDefaultZone();

  public LicenseNoticeBuilder(Runnable reactivateAction) {
    this.reactivateAction = reactivateAction;
  }

  /**
   * Replaces the clock used by daysUntilExpiry in the legacy and account visits. Set it before
   * accept to get fixed day counts.
   */
  public void setClock(Clock clock) {
    this.clock = clock;
  }

  @Override
  public NoticeModel visit(LegacyLicense license) {
    String id = "License ID: " + license.getLicenseId() + "\n";

    // Number of days before expiry from which renewal is offered
    int threshold = license.isOfflineAllowed() ? 7 : 28;
    int daysUntilExpire = license.daysUntilExpiry(clock);
    String body = id;
    if (license.isPerpetualLicense()) {
      body += "Expires on " + formatDate(license.getValidUntil());
    } else {
      body += "Valid for all updates until " + formatDate(license.getValidUntil());
    }

    NoticeAction action = null;
    // Example: an offline-allowed license with 5 days left passes 5 <= 7 and gets the renewOffline
    // link, while one with 10 days left gets no action and no message. Negative days pick the
    // expired links. Offline-allowed is checked before core, and core before pro.
    if (daysUntilExpire <= threshold) {
      String path;
      if (daysUntilExpire < 0) {
        if (license.isOfflineAllowed()) {
          path = ApplicationLinks.renewExpiredOffline.toUrl();
        } else if (license.isCore()) {
          path = ApplicationLinks.renewExpiredCore.toUrl();
        } else if (license.isPro()) {
          path = ApplicationLinks.renewExpiredPro.toUrl();
        } else {
          path = ApplicationLinks.renewExpiredOther.toUrl();
        }
      } else {
        if (license.isOfflineAllowed()) {
          path = ApplicationLinks.renewOffline.toUrl();
        } else if (license.isCore()) {
          path = ApplicationLinks.renewCore.toUrl();
        } else if (license.isPro()) {
          path = ApplicationLinks.renewPro.toUrl();
        } else {
          path = ApplicationLinks.renewOther.toUrl();
        }
      }
      // Program.launch hands the link to the operating system's default handler. The lambda
      // captures path, which is assigned exactly once on each branch.
      action = new NoticeAction("Renew", IconName.Renew,
          parent -> Program.launch(path));
    }

    NoticeMessage message = null;
    // Zero days reads "today" and 3 days reads "in 3 days". Past expiry the message is an error
    // rather than a warning.
    if (daysUntilExpire < 0) {
      message = new NoticeMessage(
          "Your Quillbase license has expired. To renew, click the button above.",
          Severity.ERROR);
    } else if (daysUntilExpire <= threshold) {
      message = new NoticeMessage(
          "Your Quillbase license will expire "
              + (daysUntilExpire == 0 ? "today" : "in " + daysUntilExpire + " days")
              + ". To renew, click the button above.",
          Severity.WARNING);
    }

    return new NoticeModel(license.getDisplayName(), body, action, true, message);
  }

  @Override
  public NoticeModel visit(AccountLicense license) {
    // Subscription licenses show no expiry date and never reach the renewal branch below.
    String body = "License ID: " + license.getLicenseId();
    if (!license.isSubscription()) {
      body += "\nExpires on " + formatDate(license.getValidUntil());
    }

    // Number of days before expiry from which renewal is offered
    int threshold = license.isOfflineAllowed() ? 7 : 28;
    int daysUntilExpire = license.daysUntilExpiry(clock);

    NoticeAction action = null;
    NoticeMessage message = null;

    // The refresh status comes from the shared provider, not from this license object.
    LicenseRefreshStatus status = LicenseHelper.getLicenseProvider().getRefreshStatus();
    if (status.isVerificationFailing())
    {
      // A negative grace period means the usage token has already expired.
      String reason = status.getGracePeriod().isNegative()
          ? "Usage token has expired"
          : "Usage token will expire soon";

      int countOfFailures = status.getFailureCount();
      // Example: 4 failures add both the count line and the re-login advice, 1 to 3 failures add
      // only the count line, and 0 adds neither.
      if (countOfFailures > 0) {
        reason += "\nRefresh of the license list failed (this occurred " + countOfFailures + " times)";
        if (countOfFailures > 3) {
          reason += "\nThere are recurring problems with authentication.\nPlease log out of your account and log in again.";
        }
      }

      // Copied to an effectively final variable so the lambda can capture it, since reason is
      // reassigned above.
      String finalReason = reason;
      action = new NoticeAction("Why am I seeing this message?", null,
          parent -> new LicenseRefreshFailedDialog(parent.getShell(), finalReason).open());

      message = new NoticeMessage(reason, Severity.WARNING);
    }

    // Overrides the verification action and message whenever a non-subscription license is within
    // the threshold or already expired.
    if (daysUntilExpire <= threshold && !license.isSubscription()) {
      action = new NoticeAction("Renew", IconName.Renew,
          parent -> Program.launch(ApplicationLinks.renewAccount.toUrl()));

      if (daysUntilExpire < 0) {
        message = new NoticeMessage(
            "Your Quillbase license has expired. To renew, click the button above. Until you renew or upgrade, you will have access to the Free edition of Quillbase.",
            Severity.ERROR);
      } else {
        String str = daysUntilExpire == 0 ? "today" : "in " + daysUntilExpire + " days";
        message = new NoticeMessage("Your Quillbase license will expire " + str
            + ". To renew, click the button above. After your license will have expired you will still have access to the Free edition of Quillbase.",
            Severity.WARNING);
      }
    }

    // Checked after expiry, so it replaces any renewal notice. The seat check below runs last and
    // wins when both apply.
    if (license.getStatus().isOverUsageLimit()) {
      final String s = "Your license is being used on too many computers. Please click the button above to contact our support team to resolve this issue. In the meantime you still have access to the Free edition of Quillbase.";
      action = new NoticeAction("Contact support", IconName.Renew, parent -> Program.launch(
          ApplicationLinks.supportLinks.area("license-manager").kind("dialog").id("license-usage-over-limit").toUrl()));
      message = new NoticeMessage(s, Severity.WARNING);
    }

    if (license.getStatus().isSeatUnassigned()) {
      final String s = "You have no seat assigned. Until a seat has been assigned to you, you still have access to the Free edition of Quillbase.";
      action = new NoticeAction("Contact support", IconName.Renew, parent -> {
        SeatUnassignedDialog dialog = new SeatUnassignedDialog(parent.getShell(), "You have no seat assigned");
        dialog.setMessage(LicenseHelper.getAccountDetails().getEmail());
        dialog.open();
      });
      message = new NoticeMessage(s, Severity.WARNING);
    }

    return new NoticeModel(license.getDisplayName(), body, action, true, message);
  }

  @Override
  public NoticeModel visit(TrialLicense trialLicense) {
    License installed = AppInfo.getLicense();
    String title = trialLicense.getDisplayName();

    NoticeAction action = null;
    String body;
    // Ended is tested before deactivated, so a trial that is both shows the ended text and gets no
    // Reactivate button.
    if (trialLicense.isEnded()) {
      body = "Your " + trialLicense.getDisplayName() + " has ended" +
          (trialLicense.getEndDate() == null ? "." : " on " + formatDate(trialLicense.getEndDate()) + ".");
    } else if (trialLicense.isDeactivated()) {
      action = new NoticeAction("Reactivate", IconName.Reactivate, parent -> {
        LicenseHelper.getTokenTracker().setTampered(false);
        reactivateAction.run();
      });
      body = "Your Quillbase Full Product Trial was deactivated. Until " + formatDate(trialLicense.getEndDate())
          + " you can reactivate it at any time. ";
    } else {
      // Only a running trial gets an Extended or Active suffix on its title.
      if (trialLicense.isExtended()) {
        title += " (Extended)";
      } else {
        title += " (Active)";
      }

      String endTrialMessage = "Your free trial of Quillbase will be available until "
          + formatDate(trialLicense.getEndDate());
      body = endTrialMessage + ". ";
      // The anchors built by ApplicationLinks sit inside the body text, which the panel renders in
      // a Link widget whose clicks LinkSelectionListener opens.
      if (isCommercialEdition()) {
        body += "At the end of this period, Quillbase will automatically switch to "
            + installed.getEdition().displayString() + ". " + "You can "
            + ApplicationLinks.commercialLinks
                .area("license-manager").kind("button").source("inapp")
                .id("licensing-options").anchor("purchase additional seats")
            + " in the License Manager.";
      } else {
        body += "To purchase one or more of our commercial editions, "
            + ApplicationLinks.purchaseLinks
                .area("license-manager").kind("button").source("inapp")
                .id("licensing-options").anchor("click here")
            + ".";
      }
    }

    // Ended or deactivated trials are marked disabled, which makes the panel grey out the title
    // and body. Trials never carry a severity message.
    return new NoticeModel(title, body, action, !trialLicense.isDeactivated() && !trialLicense.isEnded(), null);
  }

  @Override
  public NoticeModel visit(FreeLicense freeLicense) {
    final ApplicationLinks links = ApplicationLinks.supportLinks
        .area("license-manager").kind("dialog");

    String body = "Quillbase Basic, Pro and Ultimate editions are loaded with powerful tools and features that help you get more done and save time. To find out more, "
        + ApplicationLinks.productComparisonLinks.area("freemylicense").kind("button").source("inapp")
            .anchor("check out our product comparison page")
        + ".\n\nIf you believe your organization has purchased licensing for you, but you have not received an invitation, please contact your license admin to request access. For any further issues, don't hesitate to "
        + links.anchor("contact our customer support team") + ".";

    // The free license always offers the purchase action and is always enabled.
    return new NoticeModel(freeLicense.getDisplayName(), body,
        new NoticeAction("Purchase a license", IconName.Purchase,
            parent -> Program.launch(ApplicationLinks.purchaseLinks.toUrl())),
        true, null);
  }

  @Override
  public NoticeModel visit(NoLicense license) {
    // No notice model is produced when there is no license.
    return null;
  }

  private static String formatDate(LocalDate date) {
    // Uses the full localized style (weekday, month name, day and year) fixed to English, whatever
    // the default locale is.
    return DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.ENGLISH).format(date);
  }

  private boolean isCommercialEdition() {
    License license = AppInfo.getLicense();
    return license.isCore() || license.isPro() || license.isEnterprise();
  }
}
