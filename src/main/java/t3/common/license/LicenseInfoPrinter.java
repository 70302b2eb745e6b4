/*
 * Writes a license's details as indented label-and-value lines to a caller-supplied sink, picking
 * the fields by the license's concrete type through the visitor overloads. Every visit method
 * returns null, so callers use this class only for what it writes to the sink.
 */
package t3.common.license;

import java.util.function.Consumer;

import t3.common.license2.AccountLicense;
import t3.common.license.free.FreeLicense;
import t3.common.license3.LegacyLicense;
import t3.common.license.trial.TrialLicense;

/**
 * Outputs the license info. Specific information varies depending on the type of license.
 */
class LicenseInfoPrinter implements LicenseVisitor
{
  /**
   * Sink that receives each formatted line as a String, one call per line. The raw Consumer type
   * lets callers pass any consumer, such as a logger or a list's add method.
   */
  final Consumer output;

  LicenseInfoPrinter( Consumer output )
  {
    this.output = output;
  }

  @Override
  public Object visit( LegacyLicense license )
  {
    output.accept( "       > License Holder:  " + license.getCustomerDescription() );
    output.accept( "       > License Key:     " + license.getKey() );
    output.accept( "       > Notes Fields:    " + license.getLicenseType() );
    output.accept( "       > Unique ID:       " + license.getKeyFingerprint() );
    output.accept( "       > Quantity:        " + license.getLicensedUsers() );
    output.accept( "       > Valid From:      " + license.getStartDate() );
    output.accept( "       > Valid Until:     " + license.getValidUntil() );

    return null;
  }

  @Override
  public Object visit( AccountLicense license )
  {
    output.accept( "       > License ID:      " + license.getLicenseId() );
    // An auto-renewing license prints a fixed marker line in place of its end date, so exactly one
    // of the two lines appears.
    if ( license.isSubscription() )
    {
      output.accept( "       > Auto-renewing" );
    }
    else
    {
      output.accept( "       > Valid Until:     " + license.getValidUntil() );
    }
    output.accept( "       > Seat edition:    " + license.getSeatEdition() );
    output.accept( "       > Non-commercial:  " + license.isPerpetual() );
    output.accept( "       > Project license: " + license.isOfflineAllowed() );
    output.accept( "       > Proof of concept:" + license.isOffline() );

    return null;
  }

  @Override
  public Object visit( TrialLicense trialLicense )
  {
    output.accept( "       > Expiration Date: " + trialLicense.getExpirationDate() );
    output.accept( "       > Days Remaining:  " + trialLicense.getDaysRemaining() );
    output.accept( "       > Issue Date:      " + trialLicense.getIssueDate() );
    // A trial may carry no issue version; the null check prints the label with an empty value
    // instead of failing on getVersionString.
    output.accept( "       > Issue Version:   " + ( trialLicense.getIssueVersion() != null ? trialLicense.getIssueVersion().getVersionString() : "" ) );
    output.accept( "       > Trial Duration:  " + trialLicense.getTrialDuration() );
    output.accept( "       > Is Expired:      " + trialLicense.isExpired() );
    output.accept( "       > Is Renewed:      " + trialLicense.isRenewed() );
    output.accept( "       > Is Reactivated:  " + trialLicense.isReactivated() );
    return null;
  }

  @Override
  public Object visit( FreeLicense license )
  {
    // A free license writes nothing, so the sink gets no lines for it.
    return null;
  }

  @Override
  public Object visit( NoLicense license )
  {
    // With no license, the output is this single marker line and has no fields.
    output.accept( "       [NO LICENSE]" );
    return null;
  }
}
