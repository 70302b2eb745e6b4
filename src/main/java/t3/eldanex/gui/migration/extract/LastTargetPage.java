/*
 * The target-collection page as used by the extract wizard. getNextPage returns null, so no page
 * follows it.
 */
package t3.eldanex.gui.migration.extract;

import org.eclipse.jface.wizard.IWizardPage;

class LastTargetPage extends TargetCollectionPage {

    final ExtractFieldWizard wizard;

    LastTargetPage(ExtractFieldWizard wizard, ExtractFieldModel model) {
        super(model);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }
}
