package t3.common.license;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.pmw.tinylog.Logger;

import t3.common.license.store.DefaultLicenseStore;
import t3.common.license.store.LicenseStore;
import app.utils.AppDataLocations;
import app.utils.Edition;

/**
 * The licences held on this machine: the stand-alone licence key and the trial, each a signed key
 * in the licence store that only verifies against the vendor's public key. The trial also carries
 * a tampered flag that disables it until cleared.
 */
public class LicenseManager
{
	private static final String LICENSE_KEY = "license";
	private static final String TRIAL_KEY = "trial";
	private static final String BACKUP_KEY = "license.previous";
	private static final String TAMPERED_KEY = "trial.tampered";

	private final LicenseStore store = new DefaultLicenseStore(Edition.ENTERPRISE);
	private final t3.common.license3.LicenseManager standalone = new t3.common.license3.LicenseManager(null,
			LICENSE_KEY);
	private final t3.common.license3.LicenseManager trial = new t3.common.license3.LicenseManager(null, TRIAL_KEY);

	public License getStandaloneLicense()
	{
		return standalone.getLicense();
	}

	/**
	 * @return the stored trial licence, or {@link License#NONE} while there is none or the trial is
	 *         disabled
	 */
	public License getTrialLicense()
	{
		return isDisabled() ? License.NONE : trial.getLicense();
	}

	/**
	 * The stand-alone licence if there is one, else the trial licence.
	 */
	public License getCurrentToken()
	{
		License license = getStandaloneLicense();
		return license != License.NONE ? license : getTrialLicense();
	}

	/**
	 * True when there is a licence whose status is no longer valid.
	 */
	public boolean isExpired()
	{
		License license = getCurrentToken();
		return license != License.NONE && !license.getStatus().isValid();
	}

	/**
	 * Decodes the licence key; throws SecurityException when its signature does not verify.
	 *
	 * @return the licence, or {@link License#NONE} when the verified text can't be parsed
	 */
	public License findLicenseForKey(String licenseKey)
	{
		License license = standalone.parseLicenseKey(licenseKey);
		return license != null ? license : License.NONE;
	}

	/**
	 * True when the key verifies but only a newer version can read it.
	 */
	public boolean matchesKey(String licenseKey)
	{
		return standalone.isValidLicenseKey(licenseKey);
	}

	/**
	 * Keeps the stored licence key before another replaces it.
	 */
	public void saveLicenses() throws IOException
	{
		String current = store.load(LICENSE_KEY);
		if (current != null)
			store.save(BACKUP_KEY, current);
	}

	public void installLicense(String licenseKey)
	{
		standalone.saveLicense(licenseKey);
	}

	/**
	 * A licence file placed by the organisation's administrator manages the licence; no other can
	 * be imported then.
	 */
	public boolean hasLicenseFile()
	{
		Path licenseFile = AppDataLocations.getLicenseFile();
		return licenseFile != null && Files.exists(licenseFile);
	}

	/**
	 * True while the trial is disabled by the tampered flag.
	 */
	public boolean isDisabled()
	{
		return Boolean.parseBoolean(store.load(TAMPERED_KEY));
	}

	public void setTampered(boolean tampered)
	{
		try
		{
			if (tampered)
				store.save(TAMPERED_KEY, Boolean.TRUE.toString());
			else
				store.delete(TAMPERED_KEY);
		}
		catch (IOException e)
		{
			Logger.error(e, "Failed to store the trial state");
		}
	}
}
