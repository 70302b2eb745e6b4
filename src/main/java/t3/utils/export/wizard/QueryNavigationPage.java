package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.SourceCollectionPage;
import t3.utils.export.ExportFormat;

/**
 * Source collection page of {@link ExportWizard}. It only leads on to the final page for CSV, SQL and Excel exports.
 */
class QueryNavigationPage extends SourceCollectionPage{
    /**
     * Wizard whose model and page fields decide where this page leads.
     */
    final ExportWizard owner;
    QueryNavigationPage(ExportWizard owner, ExportState model){
        super( model);
        this.owner = owner;

    }

    @Override
    public IWizardPage getNextPage() {
     if(owner.model.exportFormat != ExportFormat.CSV && owner.model.exportFormat != ExportFormat.SQL
             && owner.model.exportFormat != ExportFormat.EXCEL){
         return null;
     }
     return owner.finalPage;
    }

    @Override
    public IWizardPage getPreviousPage() {
       return owner.sourceTypePage;
    }


}
