package t3.utils.gui.license;

import java.util.List;

import t3.common.license.License;

/**
 * Snapshot of the signed-in account for the profile pages: the licence holder's name, the account
 * e-mail (the licence key is taken but not shown), whether an account licence is held (the account counts as signed in),
 * and the licences to list.
 */
public class AccountInfo {
    private final String fullName;
    private final String email;
    private final boolean signedIn;
    private final List<License> licenses;

    public AccountInfo(String fullName, String licenseKey, String email, boolean signedIn, List<License> licenses) {
        this.fullName = fullName;
        this.email = email;
        this.signedIn = signedIn;
        this.licenses = licenses;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public List<License> getLicenses() {
        return licenses;
    }
}
