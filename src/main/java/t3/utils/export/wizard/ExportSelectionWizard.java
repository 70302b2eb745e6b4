package t3.utils.export.wizard;

import java.util.List;

import t3.utils.export.gui.wizard.page.ExportOptionsPage;
import t3.utils.export.items.ExportItem;

/**
 * Export wizard showing only the options page for an already chosen list of sources.
 */
public class ExportSelectionWizard extends AbstractExportWizard {

    private ExportOptionsPage optionsPage;

    /**
     * Initializes wizard with a list of selected source nodes.
     *
     * @param items the selected sources
     */
    public ExportSelectionWizard(List items) {
        // The caller's list is stored as given, so changes through the model show in that list.
        model.selectedSources = items;
        // A source is pending only when exactly one item is given and that item reports itself
        // pending.
        model.hasPendingSource = items.size() == 1 && ((ExportItem)items.get(0)).isPendingSource();
    }

    @Override
    public void addPages() {

        optionsPage = new ExportOptionsPage(model);
        addPage(optionsPage);
    }


    @Override
    public boolean canFinish() {
        return optionsPage.isPageComplete();
    }

    @Override
    public boolean needsPreviousAndNextButtons() {
        return false;
    }

}
