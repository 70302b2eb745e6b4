/*
 * Opens ExportWizardSetup on a plain Shell with ExportOptions taken from ExportPresets, then
 * checks which items it preselects and whether it can finish for a given format. The helper calls
 * addPages before createPageControls, so the pages exist before their controls are built. Tests
 * set model.exportFormat directly and ask canFinish, without clicking through the pages.
 */
package t3.utils.export.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.utils.export.ExportFormat;
import t3.utils.export.dialogs.wizard.common.ExportOptions;
import t3.utils.export.dialogs.wizard.common.ExportPresets;
import t3.utils.export.items.CollectionItem;
import t3.utils.export.items.ExportQuerySettings;

/**
 * The export wizard a collection view opens with its export options: a source page, then the
 * format page.
 */
class ExportWizardSetupTest {

	/**
	 * The shell is made and disposed for each test; the default Display is shared and left open.
	 */
	private Display display;
	private Shell shell;

	@BeforeEach
	void open() {
		display = Display.getDefault();
		shell = new Shell(display);
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	private ExportWizardSetup open(ExportOptions options) {
		ExportWizardSetup wizard = new ExportWizardSetup(options);
		wizard.addPages();
		wizard.createPageControls(shell);
		return wizard;
	}

	@Test
	void startsOnTheViewsQueryAndFinishesWithAFormat() {
		UUID connection = UUID.randomUUID();
		ExportOptions options = ExportPresets.presetFindQuery();
		CollectionItem collection = new CollectionItem(connection, "shop", "orders");
		ExportQuerySettings query = new ExportQuerySettings(connection, "shop", "orders", "{\"a\": 1}", "{}", "{}", 0, 0,
				false, null);
		// Both a tree item and a collection-view query are set, and the query is what the wizard
		// selects.
		options.treeView = collection;
		options.collectionView = query;
		ExportWizardSetup wizard = open(options);

		assertEquals(List.of(query), wizard.getSelectedItems());
		wizard.model.exportFormat = ExportFormat.CSV;
		assertTrue(wizard.canFinish());
		// a dump needs connection tree items, so a query can't be dumped
		wizard.model.exportFormat = ExportFormat.MONGODUMP;
		assertFalse(wizard.canFinish());
	}

	@Test
	void withoutAQueryTheWholeCollectionIsChosenAndCanBeDumped() {
		// The aggregation preset is given only a tree item, so the selection falls back to that
		// collection.
		ExportOptions options = ExportPresets.presetAggregationQuery();
		options.treeView = new CollectionItem(UUID.randomUUID(), "shop", "orders");
		ExportWizardSetup wizard = open(options);

		assertEquals(List.of(options.treeView), wizard.getSelectedItems());
		// The starting page is the source page, already complete because a collection is selected.
		IWizardPage sourcePage = wizard.getStartingPage();
		assertTrue(sourcePage.isPageComplete());
		// a dump of a whole collection is possible
		wizard.model.exportFormat = ExportFormat.MONGODUMP;
		assertTrue(wizard.canFinish());
	}
}
