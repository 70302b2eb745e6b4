package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.dialogs.wizard.common.ExportSource;
import t3.utils.export.wizard.page.ExportPageBase;

/**
 * First page; routes to the tree selection page or the collection page
 * depending on the source type.
 */
class ConnectionTreeSourcePage extends ExportPageBase {
	final QueryExportWizard wizard;

	ConnectionTreeSourcePage(QueryExportWizard wizard, ExportState model) {
		super(model);
		this.wizard = wizard;
	}

	@Override
	public IWizardPage getNextPage() {
		// Connection tree items go to the tree selection page; every other source type goes to the
		// collection page.
		if (wizard.model.sourceType.equals(ExportSource.CONNECTION_TREE_ITEM)) {
			return wizard.treeSelectionPage;
		} else {
			return wizard.collectionPage;
		}
	}

	@Override
	public IWizardPage getPreviousPage() {
		// Returns null because this is the first page, which disables Back.
		return null;
	}
}
