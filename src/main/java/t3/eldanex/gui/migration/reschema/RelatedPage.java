/*
 * The related-collection page as the add-target wizard's last step. It has no next page and leads
 * back to the field-selection page.
 */
package t3.eldanex.gui.migration.reschema;

import org.eclipse.jface.wizard.IWizardPage;

class RelatedPage extends RelatedCollectionPage {

    final AddTargetWizard wizard;

    RelatedPage(AddTargetWizard wizard, AddCollectionModel model) {
        super(model);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.targetPage;
    }
}
