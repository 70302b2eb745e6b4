/*
 * The first page of the add-target wizard. Its next page is the field-selection page held by the
 * wizard.
 */
package t3.eldanex.gui.migration.reschema;

import org.eclipse.jface.wizard.IWizardPage;

class SourceCollectionStartPage extends SourceCollectionPage {

    final AddTargetWizard wizard;

    SourceCollectionStartPage(AddTargetWizard wizard, AddCollectionModel model) {
        super(model);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        return wizard.targetPage;
    }
}
