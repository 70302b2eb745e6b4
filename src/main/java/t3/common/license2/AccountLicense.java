/*
 * Adapts a LicenseInfo usage token to the License and DatedLicense interfaces by mapping each
 * query onto a token field. getStatus tests the token's conditions in a fixed order, and the
 * display and crash-report strings are built from the same getters. The constructor rejects tokens
 * without license info, so every instance carries license data.
 */
package t3.common.license2;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Objects;

import org.pmw.tinylog.Logger;

import t3.common.license.DatedLicense;
import t3.common.license.License;
import t3.common.license.LicenseVisitor;
import t3.common.license.StatusInfo;
import app.utils.Edition;
import app.utils.TextUtils;

/**
 * Provides license information from a usage token.
 */
public class AccountLicense implements License, DatedLicense
{
  private final LicenseInfo token;

  public AccountLicense( LicenseInfo token )
  {
    if ( !token.hasLicense() )
    {
      throw new IllegalArgumentException( "This token does not contain license info" );
    }

    this.token = token;
  }

  @Override
  public boolean isTrialOnly()
  {
    return true;
  }

  @Override
  public boolean isTrial()
  {
    // A license counts as a trial exactly when it is not non-commercial.
    return !isPerpetual();
  }

  @Override
  public boolean isPerpetual()
  {
    // The interface names map to token flags: isPerpetual reports non-commercial, isOffline
    // reports proof of concept and isOfflineAllowed reports project license. Callers such as the
    // info printer and notifier see these flags under those names.
    return token.isNonCommercial();
  }

  public boolean isEducational()
  {
    return token.isEducational();
  }

  @Override
  public boolean isOffline()
  {
    return token.isProofOfConcept();
  }

  @Override
  public boolean isOfflineAllowed()
  {
    return token.isProjectLicense();
  }

  @Override
  public String getName()
  {
    return "ACCOUNT_BASED";
  }

  @Override
  public String getDisplayName()
  {
    return "Data Workbench " + getEdition().displayString() + " - Workbench Account license";
  }

  @Override
  public String getDisplayInfoString()
  {
    // FULL style with an English locale, so the expiry date always prints as a spelled-out weekday
    // and month, whatever the system locale.
    DateTimeFormatter expirationDateFormatter = DateTimeFormatter.ofLocalizedDate( FormatStyle.FULL ).withLocale( Locale.ENGLISH );

    String edition;

    // Without a seat edition the text is "(no seat)". When both flags are set, the non-commercial
    // suffix wins over the educational one.
    if ( getSeatEdition() == null )
    {
      edition = "(no seat)";
    }
    else
    {
      edition = getSeatEdition().displayString();
      if ( isPerpetual() )
      {
        edition += " (Non-commercial)";
      }
      else if ( isEducational() )
      {
        edition += " (Educational)";
      }
    }

    return String.format( "%s\nLicense ID: %s\nLicensed edition: %s\nExpiration date: %s",
                          getDisplayName(),
                          getLicenseId(),
                          edition,
                          expirationDateFormatter.format( getValidUntil() ) );
  }

  @Override
  public Object accept( LicenseVisitor v )
  {
    return v.visit( this );
  }

  @Override
  public EnumSet<Edition> getEditions()
  {
    // With no edition on the token this returns an empty set, so contains(ENTERPRISE) is false.
    if ( token.getEdition() != null )
    {
      return EnumSet.of( token.getEdition() );
    }

    return EnumSet.noneOf( Edition.class );
  }

  @Override
  public StatusInfo getStatus()
  {
    LocalDate licenseExpiryDate = token.getLicenseExpires();

    // The checks run in order and the first match wins. For example, a non-commercial token whose
    // token expiry has passed reports updateRequired, not onlineRequired. An auto-renewing license
    // is never reported as expired here, even when its date is past; LocalDate.now() uses the
    // system default zone.
    if ( licenseExpiryDate.isBefore( LocalDate.now() ) && !token.isAutoRenewing() )
    {
      return StatusInfo.expired( "License expired on " + TextUtils.formatDate( licenseExpiryDate ) );
    }

    if ( token.isNonCommercial() )
    {
      Logger.warn( "Non-expired non-commercial license detected." );
      return StatusInfo.updateRequired();
    }

    if ( token.getTokenExpires().isBefore( Instant.now() ) )
    {
      return StatusInfo.onlineRequired();
    }

    // Calling equals on the literal keeps this safe when the token has no denial reason.
    if ( "MACHINE_LIMIT_REACHED".equals( token.getUsageDeniedReason() ) )
    {
      return StatusInfo.machineLimitReached();
    }

    if ( token.getEdition() == null )
    {
      return StatusInfo.noSeat();
    }

    if ( !token.isUsageGranted() )
    {
      return StatusInfo.updateRequired();
    }

    return StatusInfo.active( "License " + token.getLicenseId() );
  }

  public Edition getSeatEdition()
  {
    return token.getEdition();
  }

  public String getHolder()
  {
    return token.getFirstName();
  }

  public String getLicenseKey()
  {
    return token.getLastName();
  }

  public String getLicenseId()
  {
    return token.getLicenseId();
  }

  @Override
  public LocalDate getValidUntil()
  {
    return token.getLicenseExpires();
  }

  @Override
  public boolean isSubscription()
  {
    return token.isAutoRenewing();
  }

  @Override
  public boolean isPerpetualLicense()
  {
    return true;
  }

  private String getSoftwareIdText()
  {
    return Integer.toString( getEdition().getSoftwareId() );
  }

  private String formatValidUntil()
  {
    return DATE_FORMAT.format( getValidUntil() );
  }

  public boolean hasIdenticalDates()
  {
    return Objects.equals( token.getTotalMachineSlots(), token.getTakenMachineSlots() );
  }

  @Override
  public String toCrashReportEditionFieldText()
  {
    return buildCrashReportText();
  }

  private String buildCrashReportText()
  {
    // Pipe-separated fields after the "acc-v1" prefix, ending in "_". getStatus is evaluated
    // afresh on each call, so the status field reflects the current clock.
    return String.format( "acc-v1|%s|%s|%b|%s|%s|_", getSoftwareIdText(), getStatus().getKind().toString(), isPerpetualLicense(), getLicenseId(), formatValidUntil() );
  }
}
