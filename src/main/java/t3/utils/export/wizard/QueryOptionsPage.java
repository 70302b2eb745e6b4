/*
 * Options page that ends QueryExportWizard and has no next page. Back depends on model.sourceType:
 * the tree selection page for connection tree items, the collection page for find and aggregate
 * queries, and no page otherwise.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.gui.wizard.page.ExportOptionsPage;

/**
 * Final page of the {@link QueryExportWizard}.
 */
class QueryOptionsPage extends ExportOptionsPage {
    final QueryExportWizard owner;

    QueryOptionsPage(QueryExportWizard owner, ExportState model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return switch (owner.model.sourceType) {
            case CONNECTION_TREE_ITEM -> owner.treeSelectionPage;
            case AGGREGATE_QUERY, FIND_QUERY -> owner.collectionPage;
            default -> null;
        };

    }
}
