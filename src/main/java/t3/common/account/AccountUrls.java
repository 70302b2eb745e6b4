package t3.common.account;

import t3.common.license.client.LicenseClient;

/**
 * Web pages and requests of the user account, on the licence and account service (the setting
 * {@value LicenseClient#URL_PROPERTY}).
 */
public final class AccountUrls {

    public static final AccountUrls INSTANCE = new AccountUrls();

    private AccountUrls() {
    }

    private String base() {
        return System.getProperty(LicenseClient.URL_PROPERTY, LicenseClient.DEFAULT_URL);
    }

    /** The page where the user edits the profile of the account. */
    public String getMyProfile() {
        return base() + "account/profile";
    }

    /** The page where the user signs in for the session. */
    public String getLoginPage(String sessionId) {
        return base() + "account/login?session=" + sessionId;
    }

    /** Where a sign-in session is opened and finished with a code. */
    public String getLoginRequest() {
        return base() + "account/login";
    }
}
