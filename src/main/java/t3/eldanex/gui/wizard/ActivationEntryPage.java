/*
 * Intro page as placed in the license wizard: Back leads to the EULA page, and Next always leads
 * to the account check page.
 */
package t3.eldanex.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.activation.ActivationIntroPage;
import t3.eldanex.gui.activation.EulaPage;

class ActivationEntryPage extends ActivationIntroPage {
    final EulaPage eulaPage;
    final LicenseWizard wizard;

    ActivationEntryPage(LicenseWizard wizard, String name, EulaPage eulaPage) {
        super(name);
        this.wizard = wizard;
        this.eulaPage = eulaPage;
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Null when the wizard skipped the EULA page, which leaves no previous page.
        return eulaPage;
    }

    @Override
    public IWizardPage getNextPage() {
        return wizard.accountCheckPage;
    }
}
