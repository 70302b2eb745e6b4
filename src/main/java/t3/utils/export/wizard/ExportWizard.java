/*
 * Builds a four-page export wizard over the shared ExportState model. The constructor fills the
 * model from its arguments, and addPages creates a router page that leads to either a tree
 * selection page or a query page, plus a final scan page. canFinish combines format, selected
 * sources and page completion to decide whether Finish is allowed.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.dialogs.IDialogConstants;

import t3.eldanex.gui.reschema.ScanSettings;
import t3.eldanex.gui.changetype.ScanMethodPage;
import app.utils.connman.OpenConnection;
import t3.utils.export.dialogs.wizard.common.ExportSource;
import t3.utils.export.ExportFormat;
import t3.utils.export.wizard.page.ConnectionTreeSelectionPage;
import t3.utils.export.wizard.page.ExportPageBase;
import t3.utils.export.wizard.page.SourceCollectionPage;
import t3.utils.export.items.ExportItem;

public class ExportWizard extends AbstractExportWizard {
	ExportPageBase sourceTypePage;
	ConnectionTreeSelectionPage connectionPage;
	ScanMethodPage finalPage;
	SourceCollectionPage queryPage;

	public ExportWizard(ExportSource source, ExportFormat exportFormat, OpenConnection connection, String sourceLabel, ScanSettings settings) {
		super();

		model.exportFormat = exportFormat;
		model.sourceType = source;
		model.connection = connection;
		// Source and working connection start out as the same connection.
		model.sourceConnection = connection;
		model.sourceLabel = sourceLabel;
		
		// work on a copy of the scan settings
		ScanSettings in = new ScanSettings();
		// Only scan mode and document count are copied, so pages edit the model's settings without
		// changing the caller's object.
		in.setScanMode(settings.getScanMode());
		in.setNumDocsToScan(settings.getNumDocsToScan());
		
		model.settings = in;
	}

	// -------------------------------------------------------------
	// Wizard overrides
	// -------------------------------------------------------------

	@Override
	public void addPages() {
		// The router is added first, so it becomes the starting page; it chooses the tree or query
		// page as next from the model's source type.
		sourceTypePage = new SourceTypeRouterPage(this, model, model.exportFormat);
		addPage(sourceTypePage);

		connectionPage = new ExportTreeSelectionPage(this, model, model.exportFormat);
		addPage(connectionPage);

		queryPage = new QueryNavigationPage(this, model);
		addPage(queryPage);

		finalPage = new ExportScanPage(this, model.settings, true, true, true);
		addPage(finalPage);
	}

	@Override
	public boolean canFinish() {
		// CSV, SQL and Excel with a selected source that has replace or append enabled must
		// complete the final page; every other case needs one source and a complete tree or query
		// page. Example: one CSV source with append enabled finishes only once finalPage is
		// complete.
		if ((model.exportFormat == ExportFormat.CSV) || (model.exportFormat == ExportFormat.SQL) || (model.exportFormat == ExportFormat.EXCEL)) {
			if (!model.selectedSources.isEmpty() && (getCurrentSource().isReplaceEnabled() || getCurrentSource().isAppendEnabled())) {
				return (model.selectedSources.size() == 1) && finalPage.isPageComplete();
			} else {
				return (model.selectedSources.size() == 1) && (connectionPage.isPageComplete() || queryPage.isPageComplete());
			}
		} else {
			return (model.selectedSources.size() == 1) && (connectionPage.isPageComplete() || queryPage.isPageComplete());
		}
	}

	public OpenConnection getSourceConnection() {
		return model.sourceConnection;
	}

	public ExportItem getCurrentSource() {
		// Requires at least one selected source; an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		return (ExportItem) model.selectedSources.get(0);
	}

	public ScanSettings getSettings() {
		return model.settings;
	}

	public boolean isAppendEnabled() {
		return getCurrentSource().isAppendEnabled();
	}

	public boolean isReplaceEnabled() {
		return getCurrentSource().isReplaceEnabled();
	}

	@Override
	public String getActionLabel() {
		return IDialogConstants.OK_LABEL;
	}
}
