/*
 * Success page shown after activation. It has no previous or next page, so it is a final step, and
 * LicenseWizard.canFinish accepts it.
 */
package t3.eldanex.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.activation.ActivationSuccessPage;

class CompletePage extends ActivationSuccessPage {
    final LicenseWizard wizard;

    CompletePage(LicenseWizard wizard, String title) {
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
