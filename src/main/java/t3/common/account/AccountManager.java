package t3.common.account;

import t3.common.license2.LicenseManager;

/**
 * The account signed in on this machine. The sign-in sets it once the account service has
 * confirmed the user; signing out forgets it together with the licence token it brought.
 */
public enum AccountManager
{
	INSTANCE;

	private volatile AccountDetails accountDetails;

	/**
	 * @return the signed-in account, or null while nobody is signed in
	 */
	public AccountDetails getAccountDetails()
	{
		return accountDetails;
	}

	public void setAccountDetails(AccountDetails accountDetails)
	{
		this.accountDetails = accountDetails;
	}

	public void logUserOut()
	{
		accountDetails = null;
		LicenseManager.getInstance().clearLicense();
	}
}
