/*
 * A tree selection page for the query export wizard. Next goes to the wizard's options page, and
 * Back returns to the wizard's starting page.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.ConnectionTreeSelectionPage;

class QueryTreeSelectionPage extends ConnectionTreeSelectionPage {
	final QueryExportWizard wizard;

	QueryTreeSelectionPage(QueryExportWizard wizard, ExportState model) {
		super(model);
		this.wizard = wizard;
	}

	@Override
	public IWizardPage getNextPage() {
		return wizard.optionsPage;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return wizard.getStartingPage();
	}
}
