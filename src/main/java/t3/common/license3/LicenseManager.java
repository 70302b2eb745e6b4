/*
 * Finds, verifies, stores and removes the licence key for one store key and builds LegacyLicense
 * objects from it. getLicense reads a Windows registry entry first and uses the LicenseStore only
 * when that yields NONE; a registry licence without Enterprise is discarded. Keys pass through
 * verifyLicenseKey, which throws SecurityException when the signature does not verify. Each parsed
 * licence receives this manager, whose LicenseContext and default edition drive its status checks.
 */
package t3.common.license3;

import java.io.IOException;
import java.security.PublicKey;
import java.util.Optional;

import org.apache.commons.lang3.SystemUtils;
import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.LicenseContext;
import t3.common.license.keys.LicenseKeyProvider;
import t3.common.license.store.DefaultLicenseStore;
import t3.common.license.store.LicenseStore;
import t3.common.license.store.registry.WindowsRegistryStore;
import app.utils.Edition;

public class LicenseManager {

	private final LicenseContext productInfo;
	/**
	 * Empty only through the store-key constructor; the default store and the registry check then
	 * treat the edition as Enterprise.
	 */
	private final Optional defaultEdition;
	private final String licenseStoreKey;
	private LicenseStore licenseStore;

	public LicenseManager(final LicenseContext productInfo, final Edition edition) {
		this.productInfo = productInfo;
		this.defaultEdition = Optional.of(edition);
		// The edition constructor always uses the store key 'license'.
		licenseStoreKey = "license";
		setLicenseStore(null);
	}

	public LicenseManager(final LicenseContext productInfo, final String licenseStoreKey) {
		this.productInfo = productInfo;
		this.defaultEdition = Optional.empty();
		this.licenseStoreKey = licenseStoreKey;
		setLicenseStore(null);
	}

	public void setLicenseStore(final LicenseStore licenseStore) {
		if (licenseStore == null) {
			// A null store selects the default store for the default edition, or for Enterprise
			// when none is set.
			this.licenseStore = new DefaultLicenseStore((Edition) this.defaultEdition.orElse(Edition.ENTERPRISE));
		} else {
			this.licenseStore = licenseStore;
		}
	}

	private License loadLicense() {
		License license = readPlatformLicense();
		if (license == License.NONE) {
			license = readStoredLicense();
		}
		return license;
	}

	public License readPlatformLicense() {
		String serializedLicense = null;
		// The registry is read only on Windows with an Enterprise or absent default edition;
		// otherwise the result is NONE.
		if (SystemUtils.IS_OS_WINDOWS && this.defaultEdition.orElse(Edition.ENTERPRISE) == Edition.ENTERPRISE) {
			serializedLicense = new WindowsRegistryStore().read(licenseStoreKey);
		}
		if (null == serializedLicense) {
			return License.NONE;
		}
		License license = License.NONE;
		try {
			license = parseLicenseKey(serializedLicense);
			// A verified registry key still counts only if it grants Enterprise.
			if (!license.isEnterprise()) {
				license = License.NONE;
			}
		} catch (SecurityException ex) {
			Logger.error(ex, "Previously stored license key can't be decoded.");
		}
		return license;
	}

	private License readStoredLicense() {
		final String key = licenseStore.load(licenseStoreKey);
		if (null == key) {
			return License.NONE;
		}
		// A stored key may no longer verify; fall back to no license then.
		License license = License.NONE;
		try {
			license = parseLicenseKey(key);
		} catch (SecurityException ex) {
			Logger.error(ex, "Previously stored license key can't be decoded");
		}
		return license;
	}

	public LegacyLicense parseLicenseKey(final String s) throws SecurityException {
		final LicenseKeyVerifier verifier = verifyLicenseKey(s);
		// Verification runs first, so a bad signature throws SecurityException, while verified
		// text that does not parse yields null.
		return verifier.createLicense(this);
	}

	private LicenseKeyVerifier verifyLicenseKey(final String s) {
		final PublicKey publicKey = LicenseKeyProvider.getInstance().getPublicKey();
		final LicenseKeyVerifier verifier = new LicenseKeyVerifier();
		verifier.setLicenseKey(s);
		verifier.verify(publicKey);
		if (!verifier.isValid()) {
			throw new SecurityException("License verification failed.");
		}
		return verifier;
	}


	public void saveLicense(final String licenseKey) {
		// Parsing first makes an unverifiable key throw before anything is written; the stored
		// form is the normalized key, the same form setKey receives.
		parseLicenseKey(licenseKey);
		String key = ChartLabelHost.normalizeKey(licenseKey);
		try {
			this.licenseStore.save(this.licenseStoreKey, key);
		} catch (IOException ex) {
			Logger.error(ex, "Failed to save the registered license");
		}
	}

	public void removeLicense() {
		try {
			this.licenseStore.delete(this.licenseStoreKey);
		} catch (IOException ex) {
			Logger.error(ex, "failed to delete the registered license");
		}
		try {
			loadLicense();
		} catch (SecurityException ignored) {
			Logger.error(ignored, "Unexpected but not critical failure after deleting a license");
		}
	}

	public License getLicense() {
		return loadLicense();
	}

	public boolean hasStoredLicense() {
		final String key = this.licenseStore.load(this.licenseStoreKey);
		if (key == null) {
			return false;
		}
		// A stored key counts only if it verifies and its text passes isCurrentVersion.
		return isValidLicenseKey(key);
	}

	public boolean isValidLicenseKey(final String licenseKey) {
		String licenseText;
		try {
			LicenseKeyVerifier verifier = verifyLicenseKey(licenseKey);
			licenseText = verifier.getLicenseText();
		} catch (Exception ex) {
			return false;
		}
		return LegacyLicense.isCurrentVersion(licenseText);
	}

	public LicenseContext getProductInfo() {
		return this.productInfo;
	}

	public Optional getDefaultEdition() {
		return this.defaultEdition;
	}
}
