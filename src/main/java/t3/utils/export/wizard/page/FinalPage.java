/*
 * Last page of ExportWizardDialog, reusing LoadingPage with the given selection and callback. It
 * has no next page, and Back returns to the wizard's starting page.
 */
package t3.utils.export.wizard.page;

import java.util.Set;

import org.eclipse.jface.wizard.IWizardPage;

class FinalPage extends LoadingPage {

    final ExportWizardDialog wizard;

    FinalPage(ExportWizardDialog owner, Set selection, Runnable r) {
        super(selection, r);
        wizard = owner;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return getWizard().getStartingPage();
    }
}
