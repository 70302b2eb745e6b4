package t3.common.license2;

import java.security.PublicKey;
import java.util.Set;

import t3.common.lic2.Certificate3T;
import t3.common.license.keys.LicenseKeyProvider;

/**
 * Checks that a stored usage token is genuine: its certificate must be signed by a certificate of
 * its chain, and so on, up to one signed by the vendor's key.
 */
final class CopyMode
{
	private CopyMode()
	{
	}

	/**
	 * @throws SecurityException when the token's signatures do not lead to the vendor's key
	 */
	static void validate(LicenseInfo token)
	{
		PublicKey vendorKey = LicenseKeyProvider.getInstance().getPublicKey();
		Set<Certificate3T> chain = token.getFeatures();
		Certificate3T current = token.getCertificate();
		// Each step moves up to another certificate of the chain, so a chain with a loop ends.
		for (int step = 0; step <= chain.size(); step++)
		{
			if (current.isSignedBy(vendorKey))
				return;
			Certificate3T issuer = null;
			for (Certificate3T candidate : chain)
				if (candidate != current && current.isSignedBy(candidate.getPublicKey()))
					issuer = candidate;
			if (issuer == null)
				break;
			current = issuer;
		}
		throw new SecurityException("The usage token is not signed by the licence service");
	}
}
