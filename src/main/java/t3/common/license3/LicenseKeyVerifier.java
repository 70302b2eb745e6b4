package t3.common.license3;

import java.security.PublicKey;

import org.pmw.tinylog.Logger;

/**
 * Holds one normalized key and the outcome of its last verification. License text is exposed only
 * when that outcome is verified.
 */
public class LicenseKeyVerifier {
	private String licenseKey = null;
	private SignedLicense signedLicense;

	// Accept a new license key. Sanitize the licenseKey as required.
	public void setLicenseKey(String key) {
		// Save the normalized signed key
		licenseKey = ChartLabelHost.normalizeKey(key);
	}

	// Return the result of the verification
	// Preserve the license text once it has been parsed
	public boolean verify(PublicKey publicKey) {
		// verify also returns false when setLicenseKey was never called.
		if ( null == licenseKey || null == publicKey ) {
			return false;
		}
		try {
			// Attempt to parse the signed string into license text so that we can verify it
			signedLicense = SignedLicense.fromSignedString(licenseKey, publicKey);
		} catch (IllegalArgumentException e) {
			Logger.error(e, "License key verification failed");
			return false;
		}
		// Return the verified state of the signed string
		return signedLicense.isVerified();
	}

	public boolean isValid() {
		if (null == signedLicense) {
			return false;
		}
		return signedLicense.isVerified();
	}

	public String getLicenseText() {
		if (null == signedLicense || !signedLicense.isVerified()) {
			return null;
		}
		return signedLicense.getLicenseText();
	}

	public LegacyLicense createLicense(LicenseManager manager) {
		// getLicenseText is null unless verification succeeded, so call this only after a
		// successful verify.
		final LegacyLicense legacyLicense = LegacyLicense.parseLicense(manager, getLicenseText());
		if (null == legacyLicense) {
			return null;
		}
		legacyLicense.setKey(licenseKey);
		return legacyLicense;
	}
}
