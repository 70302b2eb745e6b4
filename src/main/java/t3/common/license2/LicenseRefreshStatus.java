package t3.common.license2;

import java.time.Duration;

/**
 * Determine if the user interventions are required due to failure to contact the licence server.
 */
public class LicenseRefreshStatus
{

  private final boolean verificationFailing;
  /**
   * Time left until the token expires. It is negative once expiry has passed, and zero when there
   * is no token.
   */
  private final Duration gracePeriod;
  private final int failureCount;

  public LicenseRefreshStatus( boolean verificationFailing, Duration gracePeriod, int failureCount )
  {
    this.verificationFailing = verificationFailing;
    this.gracePeriod = gracePeriod;
    this.failureCount = failureCount;
  }

  public boolean isVerificationFailing()
  {
    return verificationFailing;
  }

  public int getFailureCount()
  {
    return failureCount;
  }

  public Duration getGracePeriod()
  {
    return gracePeriod;
  }

}
