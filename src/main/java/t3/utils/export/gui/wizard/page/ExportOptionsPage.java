package t3.utils.export.gui.wizard.page;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.ExportFormat;
import t3.utils.export.gui.wizard.options.ExportOption;
import t3.utils.export.gui.wizard.options.OptionPanel;
import t3.utils.export.gui.wizard.options.RadioOption;
import t3.utils.export.items.CollectionItem;
import t3.utils.export.items.ConnectionExportSource;
import t3.utils.export.items.ViewItem;
import t3.utils.export.wizard.ExportState;
import t3.utils.gui.dialogs2.AbstractWizardPage;
import t3.utils.preferences.PreferencesManager;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Page of the export wizards where the export format is chosen: JSON (its variants are set in the
 * export itself) or one of the other formats. A mongodump folder or archive is offered only for
 * connection tree items. The choice is kept in the preferences for the next export.
 */
public class ExportOptionsPage extends AbstractWizardPage {

	private final ExportState model;
	private final Map<ExportFormat, RadioOption> options = new EnumMap<>(ExportFormat.class);

	public ExportOptionsPage(ExportState model) {
		super("export_options_page");
		setTitle("Export format");
		setDescription("Select the format the documents are exported to");
		this.model = model;
	}

	@Override
	protected void createPageContent(Composite parent) {
		parent.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
		createHeader(parent, getTitle(), getDescription());

		OptionPanel panel = new OptionPanel(parent, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(15, 15, 0, 6).spacing(-1, 15).create());
		panel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

		for (ExportFormat format : ExportFormat.values()) {
			if (format == ExportFormat.JSON || !format.isJson) {
				RadioOption radio = new RadioOption(panel, new ExportOption(format.getDescriptionTitle(), ""));
				radio.addSelectionListener(selected -> select(format));
				options.put(format, radio);
			}
		}
	}

	/**
	 * Enables the formats the selected sources allow, every time the page is shown; a remembered
	 * format that they don't allow gives way to JSON, the format used when none is remembered.
	 */
	@Override
	public void refresh() {
		if (!isAllowed(model.exportFormat)) {
			model.exportFormat = ExportFormat.JSON;
		}
		options.forEach((format, radio) -> {
			radio.setEnabled(isAllowed(format));
			radio.setSelected(format == model.exportFormat);
		});
		super.refresh();
	}

	/**
	 * Whether the format takes the sources: a mongodump takes connection tree items only, and CSV,
	 * Excel, SQL and collection exports take of those only a collection or view, as the tree's
	 * selection page accepts them.
	 */
	private boolean isAllowed(ExportFormat format) {
		if (format == ExportFormat.CSV || format == ExportFormat.EXCEL || format == ExportFormat.SQL || format == ExportFormat.COLLECTION) {
			return ((List<?>) model.selectedSources).stream().noneMatch(source -> source instanceof ConnectionExportSource
					&& !(source instanceof CollectionItem) && !(source instanceof ViewItem));
		}
		if (format != ExportFormat.MONGODUMP && format != ExportFormat.BSON_ARCHIVE) {
			return true;
		}
		for (Object source : model.selectedSources) {
			if (!(source instanceof ConnectionExportSource)) {
				return false;
			}
		}
		return true;
	}

	/** Makes the format the model's and remembers it for the next export. */
	private void select(ExportFormat format) {
		model.exportFormat = format;
		PreferencesManager.getInstance().getStore("ExportWizard").storeProperty("lastSelectedExportFormat", format.name());
		if (getContainer() != null) {
			getContainer().updateButtons();
		}
	}

	@Override
	public boolean isPageComplete() {
		return !model.selectedSources.isEmpty() && model.exportFormat != null && isAllowed(model.exportFormat);
	}
}
