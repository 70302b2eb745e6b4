/*
 * Warning page reached when the account license status is installed. It has no previous or next
 * page, so the wizard can only finish from it.
 */
package t3.eldanex.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.activation.ActivationWarningPage;

class InstalledFinishPage extends ActivationWarningPage {
    final LicenseWizard wizard;

    InstalledFinishPage(LicenseWizard wizard, String title) {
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
