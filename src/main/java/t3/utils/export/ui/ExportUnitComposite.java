/*
 * Configures a file export unit through its Excel options: a source section with a field tree,
 * format radio buttons, header font checkboxes, and auto-size and alignment controls, while the
 * base tab's preview hooks are overridden to do nothing. The unit's masking configuration list
 * reports changes to onEvent, and the listener is removed on dispose. Source changes from the
 * ExportSourceSection arrive in onOptionsChanged, which merges bursts of changes into one delayed
 * refresh that pushes the new source into the field tree and rescans when asked. Scans also start
 * when layout completes without saved fields and after the scan-method wizard.
 */
package t3.utils.export.ui;

import java.nio.file.Paths;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.datamasking.MaskingSupport;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.FieldMaskingEditorDialog;
import t3.eldanex.gui.changetype.ChangeTypeWizard;
import app.utils.Refreshable;
import app.utils.sqlexport.schema.SchemaField;
import t3.utils.export.ExportScope;
import t3.utils.export.FileSource;
import t3.utils.export.formatoptions.ExcelOptions;
import t3.utils.export.formatoptions.ExcelOptions.AlignmentStrategy;
import t3.utils.export.formatoptions.ExcelOptions.ExcelFormat;
import t3.utils.export.formatoptions.ExcelOptions.HeadersFont;
import t3.utils.export.columns.FieldTreeEntry;
import t3.utils.export.columns.FieldTreePanel;
import t3.utils.export.incremental.ExportPaths;
import t3.utils.export.items.ExportItem;
import t3.utils.export.targets.PathSource;
import t3.utils.export.unit.ExportContext;
import t3.utils.export.unit.FileExportUnit;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.code.CodeLanguage;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;

/**
 * A composite for configuring options of an export unit. 
 */
public class ExportUnitComposite extends ExportUnitTab implements Refreshable {

	final FileExportUnit exportUnit;
	/**
	 * Field tree panel for the source; it is distinct from the base tab's sourceSection, which
	 * createConfigPanel fills with an ExportSourceSection.
	 */
	private FieldTreePanel sourceSection;
	/**
	 * True from the first change until the 500 ms timer fires; later changes in that window only
	 * merge into pendingScanMethod.
	 */
	private boolean refreshPending;
	/**
	 * Accumulates SourceChange values not yet handed to the base class; null when nothing is
	 * pending.
	 */
	private SourceChange pendingScanMethod;
	
	/**
	 * The constructor for this class.
	 * @param parent the parent composite.
	 * @param exportUnit the export unit being edited.
	 */
	public ExportUnitComposite(Composite parent, FileExportUnit exportUnit, Runnable updateRunnable, Runnable onReady, 
			Function connectionSupplier, Supplier settingsSupplier, Supplier exportNodeSupplier, 
			Consumer columnSelectionConsumer) {
		super(parent,SWT.NONE, updateRunnable, onReady, connectionSupplier, settingsSupplier, CodeLanguage.NO_LANGUAGE, 
				exportNodeSupplier, columnSelectionConsumer);
		this.exportUnit = exportUnit;
		// Registers this tab so onEvent runs on each masking change; the dispose listener
		// unregisters it so a closed tab stops receiving events.
		exportUnit.getMaskingConfigs().addListener(this);
		addDisposeListener(e -> exportUnit.getMaskingConfigs().removeListener(this));
		initLayout();
	}

	@Override
	public void onEvent(Object info) {
		// schedulePreviewUpdate is a no-op in this class.
		schedulePreviewUpdate();	
		try {
			// Warnings are hidden once the current source supports masking; a failure in that
			// check is only logged, so updateRunnable still runs.
			if (MaskingSupport.supportsMasking(exportUnit.getSource()))
				hideWarnings();
		} catch (Exception e) {
			Logger.error(e);
		}
		updateRunnable.run();
	}

	@Override
	protected void buildSettingsArea (Composite panel) {
		// The order of creation fixes the order of these children in the panel.
		createSettingsArea(panel, exportUnit, false);	
		createFilterPanel(panel);
		relayoutPanel (panel);
		createSourceSection(panel);
		relayoutPanel (panel);
		createFormatOptions(panel);
		createWarningBar(panel);
		panel.layout();
	}

	private void createSourceSection(Composite panel) {
		Composite sectionPanel = new Composite(panel, SWT.NONE);
		sectionPanel.setLayout(GridLayoutBuilder.create().margins(0,0).columns(2).build());
		sectionPanel.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
		
		// The schema callback stores the chosen schema on the export context. The fields callback
		// stores the selected fields in the Excel options and then runs the update callback.
		sourceSection = new FieldTreePanel(sectionPanel, exportUnit.getSource(), this::getConnection, 
				schema -> {
					getExportOptions().setSchemaField((SchemaField) schema);
				}, 
				fields -> {
					exportUnit.getExcelOptions().withFields((FieldTreeEntry) fields);
					schedulePreviewUpdate();
					updateRunnable.run();
				},
				extraSupplier,
				createScanMethodAction()); 
	}
	
	private Runnable createScanMethodAction() {
		// Captures the source present now; the returned action keeps using this item even if the
		// unit's source is later replaced.
		ExportItem item = exportUnit.getSource();
		boolean appendOptionEnabled = item.isAppendEnabled();
		boolean replaceOptionEnabled = item.isReplaceEnabled();
		// Returns null when the source allows neither append nor replace, so no scan-method action
		// exists.
		if (appendOptionEnabled || replaceOptionEnabled) {
			return () -> {
				// If this tab has been disposed by the time the action runs, only a warning is
				// shown.
				if (!isDisposed()) {
					extraConsumer.accept(this);
					ChangeTypeWizard ctw = new ChangeTypeWizard("Change scan method", false, item.isAppendEnabled(), item.isReplaceEnabled(), exportUnit.getSettings());
					// On OK the wizard's change set is applied and a rescan starts, passing null
					// where onLayoutComplete passes the old fields.
					if (new SizedWizardDialog(this, getShell(), ctw).open () == Window.OK) {
						exportUnit.applySettings(ctw.getChangeSet());
						sourceSection.startScan(getExportOptions().getSettings(), null);
					}
				}
				else {
					DialogUtils.showWarning(AppWindow.getInstance().getShell(), "Unit not available", 
							"The selected unit has been closed and can no longer be accessed. To change the scan method "
							+ " please open the unit once more and click the dropdown option next to 'Change source'.");
				}
			};
		}
		return null;
	}
	
	private void createFormatOptions(Composite panel) {
		Label l = new Label(panel, SWT.NONE);
		l.setText("Format options");
		l.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		
		Composite optionsPanel = new Composite(panel,SWT.NONE);
		optionsPanel.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(0, 10).build());
		optionsPanel.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
		
		Composite buttonPanel = new Composite(optionsPanel,SWT.NONE);
		buttonPanel.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
		buttonPanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		
		Label excelFormatLabel = new Label(buttonPanel, SWT.NONE);
		excelFormatLabel.setText("Excel format:");
		excelFormatLabel.setLayoutData(GridDataBuilder.create().grab(false, false).align(SWT.LEFT, SWT.CENTER).build());
		
		Set<ExcelFormat> formats = EnumSet.allOf(ExcelFormat.class);
		// One radio button per ExcelFormat value, selected when it equals the unit's current
		// format.
		formats.forEach(format -> {  		  
			Button b = new Button(buttonPanel, SWT.RADIO);
			b.setText(format.toString());
			b.setLayoutData(GridDataBuilder.create().build());
			b.addSelectionListener(new ExcelFormatSelectionListener(this, format));
			b.setSelection(exportUnit.getExcelOptions().getExcelFormat().equals(format));
		});

		Composite headersPanel = new Composite(optionsPanel,SWT.NONE);
		headersPanel.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
		headersPanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		
		Button includeHeadersBox = new Button(headersPanel, SWT.CHECK);
		includeHeadersBox.setText("Include column headers");
		includeHeadersBox.setLayoutData(GridDataBuilder.create().grab(false, false).align(SWT.LEFT,SWT.CENTER).build());
		includeHeadersBox.setSelection(exportUnit.getExcelOptions().isIncludeHeaders());
		
		Composite fontPanel = new Composite(headersPanel,SWT.NONE);
		fontPanel.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
		fontPanel.setLayoutData(GridDataBuilder.create().indent(15, 0).align(SWT.LEFT,SWT.CENTER).build());
		
		Button boldBox = new Button(fontPanel, SWT.CHECK);
		boldBox.setText("Bold");
		boldBox.setToolTipText("Set a bold font for the headers");
		boldBox.setSelection(exportUnit.getExcelOptions().getHeadersFont().boldFont());
		// The font boxes start disabled when headers are excluded.
		boldBox.setEnabled(exportUnit.getExcelOptions().isIncludeHeaders());
		
		Button italicBox = new Button(fontPanel, SWT.CHECK);
		italicBox.setText("Italic");
		italicBox.setToolTipText("Set an italic font for the headers");
		italicBox.setSelection(exportUnit.getExcelOptions().getHeadersFont().italicFont());
		italicBox.setEnabled(exportUnit.getExcelOptions().isIncludeHeaders());
		
		boldBox.addSelectionListener(new HeaderFontListener(this, boldBox, italicBox));
		italicBox.addSelectionListener(new HeaderFontListener(this, boldBox, italicBox));
		
		Button autosizeCheckbox = new Button(optionsPanel, SWT.CHECK);
		autosizeCheckbox.setText("Auto-size columns");
		autosizeCheckbox.setSelection(exportUnit.getExcelOptions().isAutosize());
		autosizeCheckbox.addSelectionListener(new AutoSizeSelectionListener(this, autosizeCheckbox));
		
		Composite alignmentPanel = new Composite(optionsPanel, SWT.NONE);
		alignmentPanel.setLayout(GridLayoutBuilder.create().columns(2).equalWidth(false).margins(0, 0).build());
		alignmentPanel.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).build());
		
		Label alignmentLabel = new Label(alignmentPanel, SWT.NONE);
		alignmentLabel.setLayoutData(GridDataBuilder.create().grab(false, false).align(SWT.LEFT, SWT.CENTER).build());
		alignmentLabel.setText("Text alignment:");
		
		Combo alignmentCombo = (Combo)WidgetFactory2.COMBO.create(alignmentPanel);
		alignmentCombo.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.LEFT, SWT.CENTER).build());
		EnumSet.allOf(AlignmentStrategy.class).forEach(a -> alignmentCombo.add(a.toString()));
		alignmentCombo.addSelectionListener(new AlignmentSelectionListener(this, alignmentCombo));
		// Selecting by text matches the current strategy's toString against the names just added
		// to the combo.
		alignmentCombo.setText(exportUnit.getExcelOptions().getAlignmentStrategy().toString());
		
		// Attached only after the font boxes exist, because the listener takes both of them as
		// arguments.
		includeHeadersBox.addSelectionListener(new HeadersToggleListener(this, includeHeadersBox, boldBox, italicBox));
	}
	
	/**
	 * Combines the two checkbox states into one HeadersFont value: for example, bold true and
	 * italic false gives BOLD, both true gives BOLD_ITALIC, and neither gives NONE.
	 */
	final void setHeadersFont(boolean boldFont, boolean italicFont) {

		ExcelOptions options = exportUnit.getExcelOptions();
		
		if (boldFont && italicFont) {
			options.setHeadersFont(HeadersFont.BOLD_ITALIC);
		}
		else if (boldFont) {
			options.setHeadersFont(HeadersFont.BOLD);
		}
		else if (italicFont) { 
			options.setHeadersFont(HeadersFont.ITALIC);
		}
		else {
			options.setHeadersFont(HeadersFont.NONE);
		}
	}
	
	/**
	 * Stores the new format, then rebuilds the target path from the export scope's default path
	 * and the source's display name plus file extension, changes its extension for the chosen
	 * format, and sets the result as a path target before refreshing the options panel.
	 */
	final void exportWithFormat(ExcelFormat excelFormat) {  
		exportUnit.getExcelOptions().setExcelFormat(excelFormat);
		String path = ExportPaths.resolvePath(((ExportScope) settingsSupplier.get()).getDefaultPath(), exportUnit,
				exportUnit.getSource().getDisplayName() + exportUnit.getFileExtension(), "");
		exportUnit.setTarget(new PathSource(FileSource.fromPath(Paths.get(ExcelFormat.changePathExtension(path, excelFormat)))));
		optionsPanel.setExportUnit(exportUnit);
	}
	
	@Override
	public void attachShell(Shell shell) {
		// Masking is switched on before the editor opens, whatever the dialog's outcome.
		exportUnit.setMaskingEnabled(true);
		
		maskingFilter = new FieldMaskingEditorDialog(shell, exportUnit.getMaskingConfigs());
        maskingFilter.open();
	}

	@Override
	protected void createOutputPanel(Composite panel) {
		// no-op
	}

	@Override
	protected void createPreviewHeader(Composite panel) {
		// no-op
	}

	@Override
	protected String buildPreviewText(List entries) {
		return "";
	}

	@Override
	public ExportContext getExportOptions() {
		return exportUnit;
	}

	@Override
	protected void schedulePreviewUpdate() {
		//no-op
	}

	@Override
	public void showPreview() {
	}

	@Override
	public void hidePreview() {
	}

	@Override
	protected void updatePreview(boolean force) {
	}
	
	@Override
	protected void createConfigPanel(Composite mainPanel, ExportContext unit) {
		// Installs the source section in the base tab's field. Its listener forwards each
		// SourceChange to onOptionsChanged. The rescan lambda reads this class's field tree panel
		// only when it runs, so it works even though that panel is created later. The scan-method
		// action is passed in the fifth position.
		super.sourceSection = new ExportSourceSection(mainPanel, unit, listener -> onOptionsChanged((SourceChange) listener), () -> sourceSection.startScan(getExportOptions().getSettings(), null), createScanMethodAction());
	}

	@Override
	protected void onConfigRefresh() {
		super.onConfigRefresh();
		// Shows the field tree's warning on every config refresh.
		sourceSection.setWarningVisible(true);
	}
	
	@Override
	protected void onLayoutComplete() {
		super.onLayoutComplete();
		// Without saved fields a scan starts, seeded with the old fields and reporting through
		// setInitializing; otherwise the saved fields are loaded directly.
		if (exportUnit.getExcelOptions().getFields() == null) {
			sourceSection.startScan(exportUnit.getSettings(), exportUnit.getExcelOptions().getOldFields(), this::setInitializing);
		} 
		else {
			sourceSection.loadFields(exportUnit.getExcelOptions().getFields());
		}
	}

	@Override
	protected void onOptionsChanged(SourceChange scanMethod) {
		// Calls that arrive while a refresh is pending are merged into it and skip
		// refreshWarnings. The latest connection is applied when the timer fires, 500 ms later,
		// and a rebuild or rescan runs if any merged call asked for one.
		pendingScanMethod = pendingScanMethod == null ? scanMethod
				: new SourceChange(scanMethod.getConnection(), scanMethod.getFlags(),
						pendingScanMethod.requiresRefresh() || scanMethod.requiresRefresh(),
						pendingScanMethod.requiresRebuild() || scanMethod.requiresRebuild());
		// Example: a change needing a refresh at 0 ms arms the timer. A change without one at 200
		// ms takes over the connection and flags but keeps the refresh flag true. At 500 ms a
		// single base update and one rescan run.
		if (refreshPending) return;
		refreshPending = true;
		// Coalesce repeated changes into a single delayed refresh
		getDisplay().timerExec(500, () -> {
			// A tab disposed before the timer fires drops the pending change.
			if (isDisposed()) return;
			refreshPending = false;
			SourceChange merged = pendingScanMethod;
			// Cleared before the base call, so changes arriving during that call start a new
			// batch.
			pendingScanMethod = null;
			super.onOptionsChanged(merged);
			sourceSection.setExportSource(exportUnit.getSource());
			// A rescan runs only when a merged scan method asked for it, and only after the
			// export source has been pushed to the section.
			if (merged.requiresRefresh()) {
				sourceSection.startScan(exportUnit.getSettings(), null);
			}
		});
		super.refreshWarnings();
	}

}
