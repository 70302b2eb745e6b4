package t3.common.license;

import app.utils.Edition;

/**
 * The stand-alone licence key of one edition, read from that edition's licence store and checked
 * against the running release.
 */
public class EditionLicenseManager
{
	private final t3.common.license3.LicenseManager standaloneStore;

	public EditionLicenseManager(Edition edition)
	{
		this.standaloneStore = new t3.common.license3.LicenseManager(LicenseContext.current(), edition);
	}

	public t3.common.license3.LicenseManager getStandaloneStore()
	{
		return standaloneStore;
	}
}
