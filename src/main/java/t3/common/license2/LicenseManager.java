package t3.common.license2;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.Timer;

import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.client.LicenseClient;
import t3.common.license.client.LicenseClientException;
import app.utils.AppInfo;
import t3.utils.widgets.SwtUtils;

/**
 * Coordinates license refreshing, installing, clearing and activation between the UI and the actual license client.
 * Checks periodically whether a refresh is due.
 */
public class LicenseManager
{

  private final UsageTokenStore tokenStore;
  private final LicenseClient licenseClient;
  /**
   * Daemon thread, so the timer does not keep the JVM running.
   */
  private final java.util.Timer timer = new Timer( "Periodic license refresh timer", true );

  private static LicenseManager instance;

  /**
   * Held only in memory: reset on a successful install and back to zero after a restart.
   */
  private int failureCount = 0;

  public static synchronized LicenseManager getInstance()
  {
    if ( instance == null )
    {
      instance = new LicenseManager(
        UsageTokenStore.getInstance(),
        new LicenseClient()
      );
    }

    return instance;
  }

  LicenseManager( final UsageTokenStore tokenStore, final LicenseClient licenseClient )
  {
    this.tokenStore = tokenStore;
    this.licenseClient = licenseClient;

  }

  /**
   * Schedule the refresh task.
   */
  public void scheduleRefresh()
  {
    // The first check runs one period after scheduling, then every period: 5 minutes, or 30
    // seconds in debug mode. Each call adds another task.
    Duration period = Duration.ofMinutes( 5 );

    if ( app.utils.AppInfo.isDebugMode() )
    {
      period = Duration.ofSeconds( 30 );
    }

    timer.schedule( new LicenseRefreshTask( this ), period.toMillis(), period.toMillis() );
  }

  final void refreshIfDue()
  {
    Logger.debug( "Periodic license refresh - checking if refresh is due" );
    LicenseInfo t = tokenStore.loadToken();
    if ( t == null )
    {
      return;
    }

    // Refreshes only once the token's refreshAfter time has passed.
    if ( t.getRefreshAfter().isBefore( Instant.now() ) )
    {
      Logger.debug( "Periodic license refresh - refreshing license" );
      getInstance().refreshLicense();
      // The license reload runs on the SWT UI thread, not on the timer thread. The reload tells
      // the feature listeners of AppInfo, the main window's among them, to show the new state.
      SwtUtils.asyncExec( () ->
      {
        AppInfo.reloadLicense();
      } );

    }
  }

  public License getLicense()
  {
    LicenseInfo t = tokenStore.loadToken();
    if ( t == null || !t.hasLicense() )
    {
      return License.NONE;
    }

    try
    {
      // hasLicense was checked above; this catch covers any other failure while building the
      // license.
      return new AccountLicense( t );
    }
    catch ( Exception x )
    {
      Logger.error( x );
      return License.NONE;
    }
  }

  /**
   * Clear the license.
   */
  public void clearLicense()
  {
    tokenStore.saveToken( null );
  }

  /**
   * Refresh the license.
   */
  public void refreshLicense()
  {
    installLicense( -1 );
  }

  /**
   * Fetch a usage token from the license client and store it. Failures are counted; the attempt time is always
   * recorded.
   */
  public void installLicense( int timeout )
  {
    // A non-positive timeout means the default of 30000 ms. refreshLicense passes -1 to get it.
    if ( timeout <= 0 )
    {
      timeout = (int) Duration.ofSeconds( 30 ).toMillis();
    }

    try
    {
      final LicenseInfo t = licenseClient.fetchToken( timeout );
      tokenStore.saveToken( t );
      failureCount = 0;
    }
    catch ( Exception e )
    {
      Logger.warn( e, "Failed to install license" );
      failureCount += 1;
    }

    // Recorded after success and failure alike; getRefreshStatus compares it with the token's
    // refreshAfter.
    tokenStore.setLastRefreshAttempt( Instant.now() );
  }

  public LicenseRefreshStatus getRefreshStatus()
  {
    LicenseInfo licenseInfo = tokenStore.loadToken();
    Instant lastRefreshAttempt = tokenStore.getLastRefreshAttempt();

    // Never refreshed if null
    boolean hasTriedToRefresh = licenseInfo != null && lastRefreshAttempt != null && lastRefreshAttempt.isAfter( licenseInfo.getRefreshAfter() );
    // Failing requires an attempt after refreshAfter, the current time past warnUserAfter, and a
    // token that carries a license.
    boolean hasPassedWarningThreshold = hasTriedToRefresh && Instant.now().isAfter( licenseInfo.getWarnUserAfter() );
    boolean verificationFailing = hasTriedToRefresh && hasPassedWarningThreshold && licenseInfo.hasLicense();

    Duration remainingGracePeriod;

    if ( licenseInfo != null )
    {
      remainingGracePeriod = Duration.between( Instant.now(), licenseInfo.getTokenExpires() );
    }
    else
    {
      remainingGracePeriod = Duration.ZERO;
    }

    return new LicenseRefreshStatus( verificationFailing, remainingGracePeriod, failureCount );
  }

  /**
   * Is the license valid?
   *
   * @return True if there is a valid license.
   */
  public boolean isLicenseValid()
  {
    LicenseInfo t = tokenStore.loadToken();
    return t != null && t.isContactDetailsNeeded();
  }

  public String getHolder()
  {
    LicenseInfo t = tokenStore.loadToken();
    return t != null ? t.getFirstName() : "";
  }

  public String getLicenseKey()
  {
    LicenseInfo t = tokenStore.loadToken();
    return t != null ? t.getLastName() : "";
  }

  /**
   * Activate a license.
   *
   * @param licenseKey
   *          the licence.
   * @param firstName
   *          first name
   * @param lastName
   *          last name
   * @throws LicenseClientException
   * @throws IOException
   */
  public void activate( String licenseKey, String firstName, String lastName ) throws LicenseClientException, IOException
  {
    new LicenseClient().activate( licenseKey, firstName, lastName );
    refreshLicense();
  }

}
