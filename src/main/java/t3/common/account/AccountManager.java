package t3.common.account;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.program.Program;

import t3.common.auth.LoginSession;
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

	/**
	 * @return the e-mail of the signed-in account, or null while nobody is signed in
	 */
	public String getCurrentUserEmail()
	{
		AccountDetails details = accountDetails;
		return details == null ? null : details.getEmail();
	}

	public void setAccountDetails(AccountDetails accountDetails)
	{
		this.accountDetails = accountDetails;
	}

	/**
	 * Opens the session on the account service and the sign-in page in the browser.
	 *
	 * @return completes when the service has accepted the sign-in; fails when it refuses
	 */
	public CompletableFuture<Void> startLogin(LoginSession session)
	{
		return session.open().thenCompose(v -> {
			Program.launch(AccountUrls.INSTANCE.getLoginPage(session.getId()));
			return session.loginFuture;
		});
	}

	public void logUserOut()
	{
		accountDetails = null;
		LicenseManager.getInstance().clearLicense();
	}
}
