/*
 * Login step registered as loginPage: Back goes to the account check page and Next to
 * completePage, whatever the outcome.
 */
package t3.eldanex.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.activation.ActivationCodePage;

class LoginWizardPage extends ActivationCodePage {
    final LicenseWizard wizard;

    LoginWizardPage(LicenseWizard wizard, String title) {
        super(title);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.accountCheckPage;
    }

    @Override
    public IWizardPage getNextPage() {
        return wizard.completePage;
    }

}
