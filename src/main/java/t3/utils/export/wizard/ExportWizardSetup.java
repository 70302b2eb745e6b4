/*
 * Wizard started from preset export options, which are stored in model.sourceKind. The model is
 * marked as having a pending source, and a source page comes before the options page.
 */
package t3.utils.export.wizard;

import java.util.List;

import t3.utils.export.gui.wizard.page.ExportOptionsPage;
import t3.utils.export.gui.wizard.page.ExportSourcePage;
import t3.utils.export.dialogs.wizard.common.ExportOptions;

/**
 * Export wizard started with preset export options.
 */
public class ExportWizardSetup extends AbstractExportWizard {

    private ExportOptionsPage optionsPage;

    public ExportWizardSetup(ExportOptions optionsIf) {
        model.sourceKind = optionsIf;
        model.hasPendingSource = true;
    }

    @Override
    public void addPages() {
        addPage(new ExportSourcePage(model));
        optionsPage = new ExportOptionsPage(model);
        addPage(optionsPage);
    }



    @Override
    public boolean canFinish() {
        // Finishing depends only on the options page; optionsPage is set in addPages, so this
        // relies on the pages having been added.
        return optionsPage.isPageComplete();
    }

    public List getSelectedItems() {
        return model.selectedSources;
    }
}
