package t3.utils.export.ui;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.sqlexport.schema.SchemaField;
import t3.eldanex.gui.changetype.ChangeTypeWizard;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.FieldMaskingEditorDialog;
import t3.utils.code.CodeLanguage;
import t3.utils.export.columns.FieldTreeEntry;
import t3.utils.export.columns.FieldTreePanel;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.RecordSeparator;
import t3.utils.export.items.ExportItem;
import t3.utils.export.textwriter.CsvWriter;
import t3.utils.export.unit.ExportContext;
import t3.utils.export.unit.FileExportUnit;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;

/**
 * The tab of a CSV export unit: its source and target, the columns (the fields ticked in the
 * field tree, scanned from the source) and how the file is written: the CSV format it starts
 * from, the delimiter, the line endings and whether the first row names the columns. The preview
 * shows the first documents of the source as the file will hold them.
 */
public class CsvOptionsPanel extends ExportUnitTab {

	/** The preset the format combo shows once the delimiter or the line endings are set by hand. */
	static final String CUSTOM_PRESET = "Custom";

	/** The unit, whose CSV options the choices go to. */
	final FileExportUnit settingsHolder;
	/** The CSV format of the choices; a delimiter it rejects is not taken. */
	CSVFormat csvFormat;
	private FieldTreePanel fieldsSection;

	public CsvOptionsPanel(Composite parent, FileExportUnit exportUnit, Runnable refreshCallback, Runnable updateRunnable,
			Function applyFunction, Supplier settingsSupplier, Supplier unitNumberSupplier, Consumer beforeDialog) {
		super(parent, SWT.NONE, refreshCallback, updateRunnable, applyFunction, settingsSupplier, CodeLanguage.NO_LANGUAGE,
				unitNumberSupplier, beforeDialog);
		this.settingsHolder = exportUnit;
		CsvOptions options = exportUnit.getCsvOptions();
		csvFormat = CUSTOM_PRESET.equals(options.formatPreset)
				? CSVFormat.EXCEL.withDelimiter(options.delimiter).withQuote(options.quoteChar)
						.withRecordSeparator(options.unixLineEndings ? RecordSeparator.UNIX_LF.getSeparator()
								: RecordSeparator.WINDOWS_LF.getSeparator())
				: CSVFormat.valueOf(options.formatPreset);
		initLayout();
	}

	@Override
	protected void buildSettingsArea(Composite panel) {
		createPanel(panel, settingsHolder);
		createFilterPanel(panel);
		relayoutPanel(panel);
		createFieldsSection(panel);
		relayoutPanel(panel);
		createFormatOptions(panel);
		createWarningBar(panel);
		panel.layout();
	}

	private void createFieldsSection(Composite panel) {
		Composite sectionPanel = new Composite(panel, SWT.NONE);
		sectionPanel.setLayout(GridLayoutBuilder.create().margins(0, 0).columns(2).build());
		sectionPanel.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());

		// The ticked fields are the columns of the file and of the preview.
		fieldsSection = new FieldTreePanel(sectionPanel, settingsHolder.getSource(), this::getConnection,
				schema -> getExportOptions().setSchemaField((SchemaField) schema),
				fields -> {
					settingsHolder.getCsvOptions().selectedFieldTree = (FieldTreeEntry) fields;
					schedulePreviewUpdate();
					updateRunnable.run();
				},
				extraSupplier,
				createScanMethodAction());
	}

	/** Changes how the source is scanned for its fields; none when the source can't be scanned. */
	private Runnable createScanMethodAction() {
		ExportItem item = settingsHolder.getSource();
		if (!item.isAppendEnabled() && !item.isReplaceEnabled()) {
			return null;
		}
		return () -> {
			if (isDisposed()) {
				return;
			}
			extraConsumer.accept(this);
			ChangeTypeWizard wizard = new ChangeTypeWizard("Change scan method", false, item.isAppendEnabled(),
					item.isReplaceEnabled(), settingsHolder.getSettings());
			if (new ExportWizardDialog(this, getShell(), wizard).open() == Window.OK) {
				settingsHolder.applySettings(wizard.getChangeSet());
				fieldsSection.startScan(settingsHolder.getSettings(), null);
			}
		};
	}

	private void createFormatOptions(Composite panel) {
		CsvOptions options = settingsHolder.getCsvOptions();
		Label title = new Label(panel, SWT.NONE);
		title.setText("Format options");
		title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		Composite optionsPanel = new Composite(panel, SWT.NONE);
		optionsPanel.setLayout(GridLayoutBuilder.create().margins(0, 0).columns(2).equalWidth(false).build());
		optionsPanel.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());

		new Label(optionsPanel, SWT.NONE).setText("CSV format:");
		Combo presetCombo = (Combo) WidgetFactory2.COMBO.create(optionsPanel);
		for (CSVFormat.Predefined preset : CSVFormat.Predefined.values()) {
			presetCombo.add(preset.name());
		}
		presetCombo.add(CUSTOM_PRESET);
		presetCombo.select(presetCombo.indexOf(options.formatPreset));

		new Label(optionsPanel, SWT.NONE).setText("Delimiter:");
		Text delimiterText = new Text(optionsPanel, SWT.BORDER);
		delimiterText.setTextLimit(1);
		delimiterText.setText(String.valueOf(options.delimiter));
		delimiterText.setLayoutData(GridDataBuilder.create().hint(30, -1).build());
		delimiterText.addKeyListener(new DelimiterKeyListener(this, delimiterText));

		new Label(optionsPanel, SWT.NONE).setText("Line endings:");
		Combo separatorCombo = (Combo) WidgetFactory2.COMBO.create(optionsPanel);
		for (RecordSeparator separator : RecordSeparator.values()) {
			separatorCombo.add(separator.getDescription());
		}
		separatorCombo.setText((options.unixLineEndings ? RecordSeparator.UNIX_LF : RecordSeparator.WINDOWS_LF).getDescription());
		separatorCombo.addSelectionListener(new CsvRecordSeparatorListener(this, presetCombo, separatorCombo,
				RecordSeparator.WINDOWS_LF));
		presetCombo.addSelectionListener(new CsvPresetListener(this, presetCombo, delimiterText, separatorCombo));

		Button headerBox = new Button(optionsPanel, SWT.CHECK);
		headerBox.setText("Field names in the first row");
		headerBox.setLayoutData(GridDataBuilder.create().span(2, 1).build());
		headerBox.setSelection(options.includeHeader);
		headerBox.addSelectionListener(new CheckboxFlagListener(this, headerBox));
	}

	/** Shows the preview again with the current choices. */
	void refreshPreview() {
		schedulePreviewUpdate();
	}

	@Override
	protected void onLayoutComplete() {
		super.onLayoutComplete();
		// Chosen columns are shown as they are. Without them the source is scanned for its fields
		// (the columns scanned before kept ticked as they were), when it has a connection to be
		// read through; else the run scans it.
		CsvOptions options = settingsHolder.getCsvOptions();
		if (options.selectedFieldTree != null) {
			fieldsSection.loadFields(options.selectedFieldTree);
		} else if (getConnection() != null) {
			fieldsSection.startScan(settingsHolder.getSettings(), options.fieldTree, this::setInitializing);
		}
	}

	@Override
	protected String buildPreviewText(List documents) {
		return writePreview(new CsvWriter(settingsHolder.getCsvOptions()), documents);
	}

	@Override
	public void onEvent(Object event) {
		schedulePreviewUpdate();
	}

	@Override
	public void attachShell(Shell shell) {
		settingsHolder.setMaskingEnabled(true);
		maskingFilter = new FieldMaskingEditorDialog(shell, settingsHolder.getMaskingConfigs());
		maskingFilter.open();
	}

	@Override
	public ExportContext getExportOptions() {
		return settingsHolder;
	}
}
