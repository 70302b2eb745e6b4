/*
 * Limit page reached when a limited account license has identical dates. It has no previous or
 * next page, so finishing is the only way on.
 */
package t3.eldanex.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.activation.ActivationLimitPage;

class ExistingLicenseFinishPage extends ActivationLimitPage {
    final LicenseWizard wizard;

    ExistingLicenseFinishPage(LicenseWizard wizard, String title) {
        super(title);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return null;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }
}
