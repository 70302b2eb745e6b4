/*
 * Builds the source page of the export wizard, with one radio option for each source that the
 * model's ExportOptions provide, in a fixed order. Choosing an option replaces the model's
 * selectedSources with that single item, recomputes hasPendingSource and asks the wizard to
 * refresh its buttons, which read isPageComplete. The page starts with collectionView chosen, or
 * with treeView when there is no collectionView.
 */
package t3.utils.export.gui.wizard.page;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.dialogs.wizard.common.ExportOptions;
import t3.utils.export.dialogs.wizard.common.ExportSource;
import t3.utils.export.gui.wizard.options.ExportOption;
import t3.utils.export.gui.wizard.options.OptionPanel;
import t3.utils.export.gui.wizard.options.RadioOption;
import t3.utils.export.items.ExportItem;
import t3.utils.export.wizard.ExportState;
import t3.utils.gui.dialogs2.AbstractWizardPage;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Source page of an export started from a collection view: the whole collection, the view's
 * query, the selected documents or the current cursor, as the view's {@link ExportOptions} offer
 * them. The query is chosen at first.
 */
public class ExportSourcePage extends AbstractWizardPage {

	private final ExportState model;
	/**
	 * Maps each shown source to its radio button so select can tick it; a source the view did not
	 * give has no entry.
	 */
	private final Map<ExportItem, RadioOption> options = new HashMap<>();

	public ExportSourcePage(ExportState model) {
		super("export_source_page");
		setTitle("Export source");
		setDescription("Select which documents to export");
		this.model = model;
	}

	@Override
	protected void createPageContent(Composite parent) {
		parent.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
		createHeader(parent, getTitle(), getDescription());

		OptionPanel panel = new OptionPanel(parent, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(15, 15, 0, 6).spacing(-1, 15).create());
		panel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

		ExportOptions views = model.sourceKind;
		// For a sourceType of AGGREGATE_QUERY the second option reads "Current aggregation query
		// (…)"; for any other type it reads "Current find query (…)".
		String query = views.sourceType == ExportSource.AGGREGATE_QUERY ? "aggregation query" : "find query";
		addOption(panel, views.treeView, "Entire collection", "Export all documents of the collection.", null);
		addOption(panel, views.collectionView, "Current " + query, "Export the documents the " + query + " returns.", null);
		addOption(panel, views.listener, "Selected documents", "Export only the documents selected in the view.",
				views.selectedDocumentsAvailable);
		addOption(panel, views.selectionView, "Current cursor", "Export the documents of the view's current cursor.",
				views.currentCursorAvailable);
		// If both are null, nothing is selected, selectedSources stays empty and the page stays
		// incomplete.
		select(views.collectionView != null ? views.collectionView : views.treeView);
	}

	/**
	 * A source the view did not give is left out; one whose supplier says no is shown disabled.
	 */
	private void addOption(OptionPanel panel, ExportItem item, String title, String description,
			BooleanSupplier available) {
		if (item == null) {
			return;
		}
		RadioOption radio = new RadioOption(panel, new ExportOption(title + " (" + item.getDisplayName() + ")", description));
		// The supplier is asked only once, here; a null supplier leaves the option enabled.
		radio.setEnabled(available == null || available.getAsBoolean());
		// Each selection event makes this item the model's only source.
		radio.addSelectionListener(selected -> select(item));
		options.put(item, radio);
	}

	/** Makes the item the only selected source. */
	private void select(ExportItem item) {
		// Cleared first so the model never holds more than one source, since isPageComplete needs
		// exactly one.
		model.selectedSources.clear();
		if (item != null) {
			model.selectedSources.add(item);
			options.get(item).setSelected(true);
		}
		// Recomputed on every call, and false when no item is selected.
		model.hasPendingSource = item != null && item.isPendingSource();
		// updateButtons makes the wizard read isPageComplete again; the call is skipped while
		// getContainer returns null.
		if (getContainer() != null) {
			getContainer().updateButtons();
		}
	}

	@Override
	public boolean isPageComplete() {
		return model.selectedSources.size() == 1;
	}
}
