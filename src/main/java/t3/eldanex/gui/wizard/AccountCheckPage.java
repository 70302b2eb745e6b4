/*
 * Login page that decides where the wizard goes after the account step, based on whether
 * activation succeeded and on the license now held by the license2 LicenseManager.
 */
package t3.eldanex.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.common.license.License;
import t3.common.license2.AccountLicense;
import t3.common.license2.LicenseManager;
import t3.eldanex.gui.activation.LoginPage;

class AccountCheckPage extends LoginPage {
    final LicenseWizard wizard;

    AccountCheckPage(LicenseWizard wizard, String title) {
        super(title);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.entryPage;
    }

    @Override
    public IWizardPage getNextPage() {
        // Reads the flag through the wizard's accountCheckPage, which addPages sets to this page.
        // When activated, an installed status leads to installedFinishPage, a limited status with
        // identical dates to existingLicensePage, and anything else to completePage. When not
        // activated, the wizard goes to finishPage.
        if (wizard.accountCheckPage.activated) {
            // Runs every time this is evaluated while activated, so Cancel stays disabled once
            // activation has succeeded.
            wizard.setCancelEnabled(false);

            License license = LicenseManager.getInstance().getLicense();

            if (license instanceof AccountLicense) {
                final AccountLicense accountLicense = (AccountLicense) license;

                if (accountLicense.getStatus().isInstalled()) {
                    return wizard.installedFinishPage;
                } else if (accountLicense.getStatus().isLimited()) {
                    if (accountLicense.hasIdenticalDates()) {
                        return wizard.existingLicensePage;
                    }
                }
            }

            return wizard.completePage;
        }

        return wizard.finishPage;
    }
}
