package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.dialogs.wizard.common.ExportSource;
import t3.utils.export.ExportFormat;
import t3.utils.export.wizard.page.ExportPageBase;

/**
 * Helper class that re-routes initial page to one of two purpose-built pages
 * depending on whether the source type is {@code CONNECTION_TREE_ITEM} or not.
 *
 */
class SourceTypeRouterPage extends ExportPageBase {
	final ExportWizard wizard;

	/**
	 * The format is passed on to the base page; routing uses only the source type.
	 */
	SourceTypeRouterPage(ExportWizard wizard, ExportState model, ExportFormat format) {
		super(model, format);
		this.wizard = wizard;
	}

	@Override
	public IWizardPage getNextPage() {
		// Reads sourceType from the wizard's model, which ExportState's constructor always fills
		// from preferences or the CONNECTION_TREE_ITEM default.
		if (wizard.model.sourceType.equals(ExportSource.CONNECTION_TREE_ITEM)) {
			return wizard.connectionPage;
		} else {
			return wizard.queryPage;
		}
	}

	/**
	 * The first page has no previous page, so this returns {@code null}
	 * and the "Back" button is disabled.
	 * 
	 * @return null, indicating that the dialog should disable "Back"
	 */
	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}
}
