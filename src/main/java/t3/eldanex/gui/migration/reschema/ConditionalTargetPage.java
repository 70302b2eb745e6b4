/*
 * The field-selection page as wired into the add-target wizard. It leads back to the first page
 * and forward to the related page, or nowhere when the model's collection list is empty.
 */
package t3.eldanex.gui.migration.reschema;

import org.eclipse.jface.wizard.IWizardPage;

class ConditionalTargetPage extends FieldSelectionPage {

    final AddTargetWizard wizard;

    ConditionalTargetPage(AddTargetWizard wizard, AddCollectionModel model) {
        super(model);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        if (wizard.model.getCollections().size() == 0)
            return null;
        else
            return wizard.relatedPage;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.sourcePage;
    }
}
