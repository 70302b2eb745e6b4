package t3.utils.export.wizard.page;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.ExportFormat;
import t3.utils.export.dialogs.wizard.common.ExportSource;
import t3.utils.export.gui.wizard.options.ExportOption;
import t3.utils.export.gui.wizard.options.OptionPanel;
import t3.utils.export.gui.wizard.options.RadioOption;
import t3.utils.export.wizard.ExportState;
import t3.utils.gui.dialogs2.AbstractWizardPage;
import t3.utils.preferences.PreferencesManager;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * First page of the export wizards: the choice of where the documents come from. The choice is
 * kept in the preferences, where {@link ExportState} restores it from. A mongodump folder or
 * archive can only be made from connection tree items, so the queries are not offered for it.
 */
public class ExportPageBase extends AbstractWizardPage {

	private final ExportState model;
	private final ExportFormat format;

	public ExportPageBase(ExportState model) {
		this(model, null);
	}

	public ExportPageBase(ExportState model, ExportFormat format) {
		super("export_source_type_page");
		setTitle("Export source");
		setDescription("Select where the documents to export come from");
		this.model = model;
		this.format = format;
	}

	@Override
	protected void createPageContent(Composite parent) {
		parent.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
		createHeader(parent, getTitle(), getDescription());

		OptionPanel panel = new OptionPanel(parent, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(15, 15, 0, 6).spacing(-1, 15).create());
		panel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

		boolean queriesAllowed = format != ExportFormat.MONGODUMP && format != ExportFormat.BSON_ARCHIVE;
		if (!queriesAllowed) {
			select(ExportSource.CONNECTION_TREE_ITEM);
		}
		addOption(panel, ExportSource.CONNECTION_TREE_ITEM, new ExportOption("Connection tree items",
				"Export servers, databases or collections picked in the connection tree."), true);
		addOption(panel, ExportSource.FIND_QUERY, new ExportOption("Find query",
				"Export the documents a find query on a collection returns."), queriesAllowed);
		addOption(panel, ExportSource.AGGREGATE_QUERY, new ExportOption("Aggregation query",
				"Export the documents an aggregation pipeline on a collection returns."), queriesAllowed);
	}

	private void addOption(OptionPanel panel, ExportSource source, ExportOption option, boolean enabled) {
		RadioOption radio = new RadioOption(panel, option);
		radio.setSelected(model.sourceType == source);
		radio.setEnabled(enabled);
		radio.addSelectionListener(selected -> select(source));
	}

	/** Makes the source type the model's and remembers it for the next export. */
	private void select(ExportSource source) {
		model.sourceType = source;
		PreferencesManager.getInstance().getStore("ExportWizard").storeProperty("lastSelectedNewSourceType", source.name());
		if (getContainer() != null) {
			getContainer().updateButtons();
		}
	}

	@Override
	public boolean isPageComplete() {
		return model.sourceType != null;
	}
}
