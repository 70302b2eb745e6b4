package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.SourceCollectionPage;

/**
 * Source collection page of {@link QueryExportWizard}, placed between the source page and the options page.
 */
class QueryCollectionPage extends SourceCollectionPage {
    final QueryExportWizard owner;

    QueryCollectionPage(QueryExportWizard owner, ExportState model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public IWizardPage getNextPage() {
        return owner.optionsPage;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return owner.sourcePage;
    }
}
