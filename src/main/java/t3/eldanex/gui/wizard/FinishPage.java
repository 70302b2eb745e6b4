/*
 * Error page reached when activation did not succeed. Back returns to entryPage for a retry, and
 * canFinish accepts this page only when AppInfo reports a valid license.
 */
package t3.eldanex.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.activation.ActivationErrorPage;

class FinishPage extends ActivationErrorPage {
    final LicenseWizard wizard;

    FinishPage(LicenseWizard wizard, String title) {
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
