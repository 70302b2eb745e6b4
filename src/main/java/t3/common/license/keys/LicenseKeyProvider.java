package t3.common.license.keys;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import org.pmw.tinylog.Logger;

/**
 * The vendor's public key that licence keys are signed against (RSA, X.509 encoded), shipped as
 * the resource /license/public.der. Without it no licence key verifies.
 */
public final class LicenseKeyProvider
{
	private static final String RESOURCE = "/license/public.der";
	private static final LicenseKeyProvider INSTANCE = new LicenseKeyProvider();

	private PublicKey publicKey;
	private boolean loaded;

	private LicenseKeyProvider()
	{
	}

	public static LicenseKeyProvider getInstance()
	{
		return INSTANCE;
	}

	/** The public key, or null when the program ships none. */
	public synchronized PublicKey getPublicKey()
	{
		if (!loaded)
		{
			loaded = true;
			try (InputStream in = LicenseKeyProvider.class.getResourceAsStream(RESOURCE))
			{
				if (in == null)
					Logger.warn("No licence public key is shipped; licence keys can't be verified");
				else
					publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(in.readAllBytes()));
			}
			catch (IOException | GeneralSecurityException e)
			{
				Logger.error(e, "Could not read the licence public key");
			}
		}
		return publicKey;
	}
}
