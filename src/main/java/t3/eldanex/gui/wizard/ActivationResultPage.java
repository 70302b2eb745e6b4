/*
 * Troubleshooting page reached from the intro page's link. Back returns to entryPage, and because
 * there is no next page, Next leads nowhere.
 */
package t3.eldanex.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.activation.TroubleshootingPage;

class ActivationResultPage extends TroubleshootingPage {
    final LicenseWizard wizard;

    ActivationResultPage(LicenseWizard wizard, String title) {
        super(title);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.entryPage;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }
}
