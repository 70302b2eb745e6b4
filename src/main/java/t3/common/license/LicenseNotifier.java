/*
 * Decides which license banner messages to show from the current license, the trial evaluation and
 * the refresh status, and syncs them into a SettingsRegistry. publishWarnings calls
 * collectWarnings, removes every managed message id that the new list lacks, then shows each
 * collected message. collectWarnings chooses trial, edition or expiry warnings from whether a
 * license exists, whether it is active and whether the trial is licensed, and then always appends
 * the verification warning. The constructor rejects a null license or evaluation, but
 * refreshStatus is dereferenced later without a check.
 */
package t3.common.license;

import com.google.common.base.Preconditions;

import java.time.Clock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.common.license2.AccountLicense;
import t3.common.license2.LicenseRefreshStatus;
import t3.common.license.trial.TrialLicense;
import t3.eldanex.gui.banner.AggregationBuilder;
import t3.eldanex.gui.banner.AppSettings;
import t3.eldanex.gui.banner.AppWindow;
import t3.eldanex.gui.banner.BannerMessage;
import t3.eldanex.gui.banner.ChartHolder;
import t3.eldanex.gui.banner.MessageId;
import t3.eldanex.gui.banner.SettingsRegistry;
import app.utils.Edition;
import t3.utils.connman.version.SemanticVersion;

public class LicenseNotifier
{
  /**
   * Whenever isLicensed() returns true, this is cast to TrialLicense, so a licensed evaluation
   * must be a TrialLicense or a ClassCastException follows.
   */
  private final License evaluation;
  private final License license;
  private final LicenseRefreshStatus refreshStatus;

  public LicenseNotifier( License evaluation, License license, LicenseRefreshStatus refreshStatus )
  {
    Preconditions.checkNotNull( evaluation );
    Preconditions.checkNotNull( license );
    this.evaluation = evaluation;
    this.refreshStatus = refreshStatus;
    this.license = license;
  }

  public void publishWarnings( SettingsRegistry settings )
  {
    // Ids this class manages. A banner with one of these ids that no current warning carries is
    // removed, and ids outside this list are left alone.
    List<MessageId> allPossibleMessageIds = List.of(
      MessageId.REGISTERED_LICENSE_EXPIRING_SOON,
      MessageId.TRIAL_ENDING_TODAY,
      MessageId.LICENSE_BOOSTED_BY_TRIAL,
      MessageId.TRIAL_ENDING_SOON,
      MessageId.UPDATE_PERIOD_ENDED,
      MessageId.USAGE_TOKEN_NEEDS_REFRESH_SOON
    );

    List<BannerMessage> warnings = collectWarnings();

    for ( MessageId id : allPossibleMessageIds )
    {
      if ( warnings.stream().noneMatch( warning -> warning.getId() == id ) )
      {
        settings.remove( id );
      }
    }

    // Removal only touches ids absent from the warnings, so showing afterwards never undoes a
    // removal.
    for ( BannerMessage warning : warnings )
    {
      settings.show( warning );
    }
  }

  private List<BannerMessage> collectWarnings()
  {
    List<BannerMessage> warnings = new ArrayList<>();

    // Computed once before branching and used only by trialWarnings to choose the wording of the
    // trial-ending message.
    boolean isAccountLicense = license instanceof AccountLicense;
    if ( license.isNone() )
    {
      if ( evaluation.isLicensed() )
      {
        warnings.addAll( trialWarnings( (TrialLicense) evaluation, isAccountLicense ) );
      }
    }
    else
    {
      // An active license with a licensed trial gets edition warnings, and one without gets expiry
      // warnings. An inactive license falls back to trial warnings, as if there were no license.
      if ( license.getStatus().isActive() )
      {
        if ( evaluation.isLicensed() )
        {
          warnings.addAll( editionWarnings( (TrialLicense) evaluation, license ) );
        }
        else
        {
          warnings.addAll( licenseExpiryWarnings( license ) );
        }
      }
      else
      {
        if ( evaluation.isLicensed() )
        {
          warnings.addAll( trialWarnings( (TrialLicense) evaluation, isAccountLicense ) );
        }
      }
    }

    // Appended on every branch, so a failing verification is reported even when no other warning
    // applies.
    warnings.addAll( verificationWarnings() );

    return warnings;
  }

  private List<BannerMessage> verificationWarnings()
  {
    if ( refreshStatus.isVerificationFailing() )
    {
      // Integer division truncates: 5400 seconds gives 1 hour, while 3599 seconds or a negative
      // grace period gives 0 and the message says "now".
      long hours = refreshStatus.getGracePeriod().getSeconds() / 3600;

      String message =
        "Data Workbench has been unable to verify the status of your license. This is most likely due to network issues. To continue using Data Workbench, please address this"
        + ( hours > 0 ? " within the next " + hours + " hours." : " now." )
        + " <a href=\"studio3t-action://openLicenseManager\">Manage My License</a>";

      return List.of( new AppWindow( MessageId.USAGE_TOKEN_NEEDS_REFRESH_SOON, message )
        .withSeverity( AggregationBuilder.ERROR ).build() );
    }
    else
    {
      return Collections.emptyList();
    }
  }

  private List<BannerMessage> licenseExpiryWarnings( License license )
  {
    if ( license instanceof DatedLicense )
    {
      return expiryWarnings( (DatedLicense) license );
    }
    else
    {
      return Collections.emptyList();
    }
  }

  private List<BannerMessage> expiryWarnings( DatedLicense licence )
  {
    // Inactive and auto-renewing licenses never produce expiry warnings.
    if ( !licence.getStatus().isActive() )
    {
      return Collections.emptyList();
    }

    if ( licence.isSubscription() )
    {
      return Collections.emptyList();
    }

    int daysUntilExpiry = licence.daysUntilExpiry( Clock.systemDefaultZone() );
    // Project licenses (isOfflineAllowed) are warned 7 days ahead and others 28. For example, 10
    // days left gives a warning with 28 and none with 7.
    int notificationPeriod = licence.isOfflineAllowed() ? 7 : 28;

    // Traced: -5 days returns updatePeriodEnded, and 0 returns registeredExpiringSoon with 0. At
    // -30 or lower the first test fails and the second holds, so registeredExpiringSoon is
    // returned with the negative count.
    if ( daysUntilExpiry < 0 && daysUntilExpiry > -30 )
    {
      return List.of( AppSettings.updatePeriodEnded( licence ) );
    }
    else if ( daysUntilExpiry <= notificationPeriod )
    {
      return List.of( AppSettings.registeredExpiringSoon( licence, daysUntilExpiry ) );
    }

    return Collections.emptyList();
  }

  private List<BannerMessage> editionWarnings( TrialLicense evaluation, License license )
  {
    // An enterprise seat suppresses all expiry warnings while a trial is also licensed.
    if ( license.getEditions().contains( Edition.ENTERPRISE ) )
    {
      return Collections.emptyList();
    }

    List<BannerMessage> warnings = new ArrayList<>();
    if ( license instanceof DatedLicense )
    {
      warnings.addAll( expiryWarnings( (DatedLicense) license ) );
    }
    return warnings;
  }

  private List<BannerMessage> trialWarnings( TrialLicense evaluation, boolean isAccountLicense )
  {
    if ( evaluation.isExpired() )
    {
      return Collections.emptyList();
    }

    int daysLeft = evaluation.getDaysRemaining();

    // Only a trial that is not yet expired but has 0 or fewer days left yields a message; positive
    // days yield nothing.
    if ( daysLeft <= 0 )
    {
      return List.of( AppSettings.trialEndingToday( isAccountLicense ) );
    }

    return Collections.emptyList();
  }

  private ChartHolder createTrialNotice( TrialLicense evaluation )
  {
    ChartHolder notice;
    if ( evaluation.isReactivated() )
    {
      notice = ChartHolder.afterUpdate(
        evaluation.getTrialDuration(),
        evaluation.getDaysRemaining(),
        SemanticVersion.fromString( evaluation.getIssueVersion().getVersionString() ).orElse( null )
      );
    }
    else
    {
      notice = ChartHolder.create(
        evaluation.getTrialDuration(),
        evaluation.getDaysRemaining()
      );
    }
    return notice;
  }
}
