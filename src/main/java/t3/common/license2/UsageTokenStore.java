/*
 * Persists the usage token and its certificate chain as Base64 strings in a named PropertyStore,
 * along with the time of the last refresh attempt. It also keeps a static flag saying whether the
 * stored token's email is verified. loadToken decodes and validates the stored values, and
 * saveToken encodes and writes them and then recomputes the flag, as the constructor does on
 * creation. One shared instance is created lazily by the synchronized getInstance.
 */
package t3.common.license2;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.common.lic2.Certificate3T;
import t3.utils.preferences.PropertyStore;

public class UsageTokenStore
{
  private static final String usageTokenKey = "usage_token";
  private static final String certificateChainKey = "certificate_chain";
  private static final String lastRefreshAttemptKey = "last_refresh_attempt";

  private static UsageTokenStore instance;

  private final PropertyStore propertyStore;

  /**
   * Static and shared. It is recomputed only at construction and after each saveToken, so it
   * reflects the token as of the last save through this class.
   */
  private static boolean verified = false;

  public static synchronized UsageTokenStore getInstance()
  {
    if( instance == null )
    {
      instance = new UsageTokenStore( PropertyStore.forName( "usage_token_store" ) );
    }

    return instance;
  }

  private UsageTokenStore( PropertyStore propertyStore )
  {
    this.propertyStore = propertyStore;
    updateVerifiedState();
  }

  public LicenseInfo loadToken()
  {
    String usageTokenBase64 = propertyStore.getProperty( usageTokenKey, null );
    String certificateChainBase64 = propertyStore.getProperty( certificateChainKey, null );

    // Both values must be non-blank, or the result is null, just as when no token was ever saved.
    if ( StringUtils.isBlank( usageTokenBase64 ) || StringUtils.isBlank( certificateChainBase64 ) )
    {
      return null;
    }

    LicenseInfo info;
    try
    {
      Certificate3T token = Certificate3T.fromBase64Encoded( usageTokenBase64 );
      // The chain is stored as a ';'-joined list; loading into a HashSet collapses duplicates and
      // drops the order.
      Set<Certificate3T> certificateChain = new HashSet<>();
      for ( String base64Cert : certificateChainBase64.split( ";" ) )
      {
        Certificate3T cert = Certificate3T.fromBase64Encoded( base64Cert );
        certificateChain.add( cert );
      }

      info = new LicenseInfo( token, certificateChain );
    }
    catch ( Exception e )
    {
      // A decode failure and a validation failure both log and return null, so callers cannot tell
      // a corrupt token from an absent one.
      Logger.error( e );
      return null;
    }
    try
    {
      // A token that fails validation is treated as absent.
      CopyMode.validate( info );
      return info;
    }
    catch ( Exception e )
    {
      Logger.error( e );
      return null;
    }
  }

  public void saveToken( LicenseInfo info )
  {
    try
    {
      if ( info == null )
      {
        // Passing null clears both keys, and the save below still runs.
        propertyStore.storeProperty( usageTokenKey, null );
        propertyStore.storeProperty( certificateChainKey, null );
      }
      else
      {
        String usageTokenBase64 = info.getCertificate().encodeBase64();
        List<String> certificateChainBase64 = new ArrayList<>();
        // Each certificate is encoded and joined with ';' to match the split in loadToken.
        for ( Certificate3T cert : (Set<Certificate3T>) info.getFeatures() )
        {
          certificateChainBase64.add( cert.encodeBase64() );
        }

        propertyStore.storeProperty( usageTokenKey, usageTokenBase64 );
        propertyStore.storeProperty( certificateChainKey, String.join( ";", certificateChainBase64 ) );
      }

      propertyStore.save();
    }
    catch ( Exception e )
    {
      // Storage failures are logged, not thrown, and the verified flag is still recomputed from
      // whatever is now stored.
      Logger.error( e );
    }

    updateVerifiedState();
  }

  public Instant getLastRefreshAttempt()
  {
    String c = propertyStore.getProperty( lastRefreshAttemptKey, null );

    if ( c == null )
    {
      return null;
    }
    else
    {
      // Stored with Instant.toString as ISO-8601 text and read back with Instant.parse, which
      // throws on a malformed value.
      return Instant.parse( c );
    }
  }

  public void setLastRefreshAttempt( Instant instant )
  {
    if ( instant == null )
    {
      propertyStore.storeProperty( lastRefreshAttemptKey, null );
    }
    else
    {
      propertyStore.storeProperty( lastRefreshAttemptKey, instant.toString() );
    }
    propertyStore.save();
  }

  private void updateVerifiedState()
  {
    LicenseInfo t = loadToken();
    // Goes through the full loadToken path, so any missing, undecodable or invalid token leaves
    // the flag false.
    verified = t != null && t.getEmailAddressVerificationStatus() == EmailVerificationStatus.VERIFIED;
  }

  public static boolean isVerified()
  {
    return verified;
  }

}
