package t3.utils.export.ui;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.SqlExportFactory;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.FieldMaskingEditorDialog;
import t3.utils.code.CodeLanguage;
import t3.utils.export.ExportFormat;
import t3.utils.export.textwriter.JsonWriter;
import t3.utils.export.unit.ExportContext;
import t3.utils.export.unit.JsonExportUnit;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;

/**
 * The tab of a JSON export unit: its source and target and the JSON format the documents are
 * written in, one of the JSON dialects or mongoexport's (a document per line). The preview shows
 * the first documents of the source as the file will hold them.
 */
public class FormatOptionsPanel extends ExportUnitTab {

	/** The unit, whose format is the JSON dialect chosen here. */
	final JsonExportUnit formatSelector;
	Button standardButton;
	Button mongoButton;
	Combo dialectCombo;

	public FormatOptionsPanel(Composite parent, JsonExportUnit exportUnit, Runnable refreshCallback, Runnable updateRunnable,
			Function applyFunction, Supplier settingsSupplier, Supplier unitNumberSupplier, Consumer beforeDialog) {
		super(parent, SWT.NONE, refreshCallback, updateRunnable, applyFunction, settingsSupplier, CodeLanguage.JAVA_JSON,
				unitNumberSupplier, beforeDialog);
		this.formatSelector = exportUnit;
		initLayout();
	}

	@Override
	protected void buildSettingsArea(Composite panel) {
		createPanel(panel, formatSelector);
		createFilterPanel(panel);
		relayoutPanel(panel);
		createFormatOptions(panel);
		createWarningBar(panel);
		panel.layout();
	}

	private void createFormatOptions(Composite panel) {
		Label title = new Label(panel, SWT.NONE);
		title.setText("Format options");
		title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		// One composite holds both radio buttons, so that selecting one clears the other.
		Composite formatGroup = new Composite(panel, SWT.NONE);
		formatGroup.setLayout(GridLayoutBuilder.create().margins(0, 0).columns(2).equalWidth(false).build());
		formatGroup.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());

		ExportFormat current = formatSelector.getJsonOptions().getExportFormat();
		standardButton = new Button(formatGroup, SWT.RADIO);
		standardButton.setText("JSON:");
		dialectCombo = (Combo) WidgetFactory2.COMBO.create(formatGroup);
		for (ExportFormat format : ExportFormat.values()) {
			if (format.isJson && format != ExportFormat.JSON_MONGOEXPORT) {
				dialectCombo.add(format.getDescriptionTitle());
			}
		}
		dialectCombo.setText((current == ExportFormat.JSON_MONGOEXPORT ? ExportFormat.JSON : current).getDescriptionTitle());

		mongoButton = new Button(formatGroup, SWT.RADIO);
		mongoButton.setText(ExportFormat.JSON_MONGOEXPORT.getDescriptionTitle() + " (one document per line)");
		mongoButton.setLayoutData(GridDataBuilder.create().span(2, 1).build());

		mongoButton.setSelection(current == ExportFormat.JSON_MONGOEXPORT);
		standardButton.setSelection(!mongoButton.getSelection());

		JsonDialectListener dialectListener = new JsonDialectListener(this);
		standardButton.addSelectionListener(dialectListener);
		dialectCombo.addSelectionListener(dialectListener);
		mongoButton.addSelectionListener(new MongoFormatListener(this));
	}

	/** The dialect chosen in the combo. */
	ExportFormat getSelectedDialect() {
		for (ExportFormat format : ExportFormat.values()) {
			if (format.getDescriptionTitle().equals(dialectCombo.getText())) {
				return format;
			}
		}
		return ExportFormat.JSON;
	}

	/** Shows the preview again with the current choices. */
	void refreshPreview() {
		schedulePreviewUpdate();
	}

	@Override
	protected String buildPreviewText(List documents) {
		return writePreview(new JsonWriter(formatSelector.getJsonOptions()), documents);
	}

	@Override
	public void onEvent(Object event) {
		schedulePreviewUpdate();
	}

	@Override
	public void attachShell(Shell shell) {
		formatSelector.setMaskingEnabled(true);
		// The editor's fields are those of the documents the preview reads (a CSV unit takes those
		// of its scan).
		List documents = getDocuments();
		if (documents != null) {
			formatSelector.setSchemaField(SqlExportFactory.buildSchema(formatSelector.getSource().getDisplayName(), documents, true, true, true));
		}
		maskingFilter = new FieldMaskingEditorDialog(shell, formatSelector.getMaskingConfigs());
		maskingFilter.open();
	}

	@Override
	public ExportContext getExportOptions() {
		return formatSelector;
	}
}
