package t3.common.license.free;

import t3.common.account.AccountManager;
import t3.common.license.License;

/**
 * Hands out the free licence: a signed-in account has it; without one there is none.
 */
public final class FreeLicenseManager
{
	private static final FreeLicenseManager INSTANCE = new FreeLicenseManager();

	private FreeLicenseManager()
	{
	}

	public static FreeLicenseManager getInstance()
	{
		return INSTANCE;
	}

	/**
	 * @return the free licence while an account is signed in, else {@link License#NONE}
	 */
	public License getLicense()
	{
		return AccountManager.INSTANCE.getAccountDetails() != null ? new FreeLicense() : License.NONE;
	}
}
