/*
 * Wizard for exports driven by a query or by connection tree items, with four pages that share one
 * model. The page fields are package-visible so that page subclasses can link to each other.
 * QueryCollectionPage leads to optionsPage, and QueryOptionsPage goes back to treeSelectionPage or
 * collectionPage depending on the source type.
 */
package t3.utils.export.wizard;

import java.util.List;

import t3.utils.export.wizard.page.ConnectionTreeSelectionPage;
import t3.utils.export.gui.wizard.page.ExportOptionsPage;
import t3.utils.export.wizard.page.ExportPageBase;
import t3.utils.export.wizard.page.SourceCollectionPage;

public class QueryExportWizard extends AbstractExportWizard {

    ExportPageBase sourcePage;
    ConnectionTreeSelectionPage treeSelectionPage;
    ExportOptionsPage optionsPage;
    SourceCollectionPage collectionPage;

    @Override
    public void addPages() {
        sourcePage = new ConnectionTreeSourcePage(this, model);
        addPage(sourcePage);
        treeSelectionPage = new QueryTreeSelectionPage(this,model);
        addPage(treeSelectionPage);
        optionsPage = new QueryOptionsPage(this, model);
        addPage(optionsPage);
        collectionPage = new QueryCollectionPage(this, model);
        addPage(collectionPage);
    }


    @Override
    public boolean canFinish() {
        // Finish is enabled only by the options page being complete, whatever the state of the
        // other pages.
        return optionsPage.isPageComplete();
    }



    public List getSelectedItems() {
        return model.selectedSources;
    }
}
