/*
 * Tree selection step of ExportWizard whose Next depends on the model's export format, while Back
 * always leads to the wizard's starting page.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.ConnectionTreeSelectionPage;
import t3.utils.export.ExportFormat;

class ExportTreeSelectionPage extends ConnectionTreeSelectionPage {
    final ExportWizard owner;
    ExportTreeSelectionPage(ExportWizard owner, ExportState model, ExportFormat newFormatIf) {
        super( model, newFormatIf);
        this.owner = owner;
    }

    @Override
    public IWizardPage getNextPage() {

        // Only CSV, EXCEL and SQL lead on to the final page; any other format returns null, so
        // there is no next page.
        switch (owner.model.exportFormat){
            case CSV, EXCEL, SQL -> {return owner.finalPage;}
        }

       return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return owner.getStartingPage();
    }
}
