/*
 * Builds the SWT panel for one aggregation pipeline stage: an operator combo with an optional
 * template combo, a code editor with a hint bar, and a stage data area that shows the stage's
 * input and output in two result sections. Edits in the editor and the combos are written straight
 * into the PipelineStage and reported to the AggregationHost, which runs queries and sends results
 * back through displayCursor, displayData and displayDataThen. Layout choices are kept per tab and
 * also copied into static defaults, so tabs built later start with the last layout used. These
 * choices are side-by-side or stacked sections, one collapsed section, or hidden stage data.
 * saveState writes them and the split weights to a TabState, and the restoring constructor reads
 * the same keys back.
 */
package t3.eldanex.gui.aggregation;

import t3.utils.state.TabState;
import com.google.common.base.Strings;
import com.mongodb.client.MongoCursor;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.hints.EditorHintBar;
import t3.eldanex.gui.hints.toggles.HintFactory;
import t3.eldanex.gui.banner.MessageId;
import t3.eldanex.mongodb.aggregation.assist.AggregationRunner;
import t3.eldanex.mongodb.aggregation.assist.HintController;
import app.utils.AppInfo;
import app.utils.ApplicationLinks;
import app.utils.Feature;
import app.utils.connman.OpenConnection;
import app.utils.docsview.DocsView;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.editor.code.QueryFormatter;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.RotatedLabel;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.preferences.AppPreferences;
import t3.utils.completion.AggregationQuery;
import t3.utils.query.AggregateQuery;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import t3.utils.state.StatefulFactory;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.typescript.TypeScriptEngine;

/**
 * Every widget field is filled during the private constructor through initEditorSplit, so methods
 * that touch sections, splitToggleItem, mainSplit or the editor expect construction to have
 * finished.
 */
public class AggregationStageTab
extends Composite
implements StageResultView, Stateful
{
	// Bar shown in place of the stage data section while it is hidden
	protected Composite collapsedBar;
	/**
	 * Decides whether the editor offers auto-suggest hints; it wraps the runner and is switched by
	 * setAutoSuggest.
	 */
	private HintController hintController;
	/**
	 * Pixel size of the collapsed section's narrow side: its width when the sections sit side by
	 * side, its height when they are stacked.
	 */
	private static final int COLLAPSED_SIZE = 20;

	/**
	 * Indexes into sections; the input section is created first and the output second, so these
	 * also match the order of ioSplit's children.
	 */
	private static final int INPUT_INDEX = 0;
	private static final int OUTPUT_INDEX = 1;

	/**
	 * Keys under which the restoring constructor finds its parent, host, stage and tab item in the
	 * TabContext.
	 */
	static final String PARENT_KEY = "parent";
	static final String BUILDER_KEY = "aggregationBuilder";
	static final String STAGE_KEY = "stageEntry";
	static final String TAB_KEY = "mainTabItem";

	/**
	 * The model this tab edits; operator, specification, enabled flag and template-applied flag
	 * are written to it directly.
	 */
	final PipelineStage stage;

	/**
	 * True when input and output sit side by side (ioSplit oriented SWT.HORIZONTAL); set only by
	 * setVerticalSplit and read by collapseSection to shape the collapsed pane.
	 */
	boolean horizontalSplit = true;

	// The static defaults are reused by stage tabs created later
	private static int splitOrientation = SWT.HORIZONTAL;
	/**
	 * Which section, if any, is collapsed; set by splitResults and collapseSection and reapplied
	 * by setVerticalSplit.
	 */
	private ExpandMode expandMode;
	private static ExpandMode defaultExpandMode = ExpandMode.Split;
	/**
	 * False while the stage data section is hidden and collapsedBar stands in for it.
	 */
	private boolean resultsExpanded = true;
	private static boolean defaultResultsExpanded = true;

	/**
	 * This indexes sections. It starts at the output section and changes when a section is
	 * collapsed or clicked; splitResults leaves it as it was.
	 */
	int visibleSectionIndex = 1;

	/**
	 * Host of the whole pipeline; supplies the connection, database and collection names, runs
	 * stages and records modifications.
	 */
	final AggregationHost builder;

	// Split between the operators and editor (top) and the input/output (bottom)
	private SplitPane mainSplit;

	// Composite panel, located on composite top
	// It contains the operator combo box and the editor
	private Composite operatorRow;
	private Composite stageHeader;
	private Composite operatorLine;
	private Label stageLabel;
	Combo operatorCombo;
	private Combo templateCombo;
	private CodeEditor editor;
	Button includeButton;
	/**
	 * Input and output result panes, filled by createResultSection during construction, so both
	 * entries are set once the constructor returns.
	 */
	private final ResultsSection[] sections = new ResultsSection[2];
	private ToolItem splitToggleItem;
	private SplitPane ioSplit;

	/**
	 * Thin bar standing in for a collapsed section inside ioContainer; rebuilt on each collapse
	 * and disposed by splitResults.
	 */
	private Composite collapsedPane;
	/**
	 * Holds ioSplit and, when a section is collapsed, collapsedPane; its column count decides
	 * whether the bar sits beside or above ioSplit.
	 */
	private Composite ioContainer;
	/**
	 * Completion and hint backend for the editor; shut down when this tab is disposed.
	 */
	private AggregationRunner runner;
	private Composite templateRow;
	private EditorHintBar hintBar;
	/**
	 * Redraws the hint toggle button from hintsEnabled; built in initHintsAssistant.
	 */
	private Runnable hintRefresh;
	/**
	 * Local copy of the auto-suggest setting; changed only by setAutoSuggest.
	 */
	private boolean hintsEnabled;
	private Composite stageDataSection;

	private static final String CONFIG_KEY = "AggregationStageTab";

	// Restores a stage tab from its saved state
	AggregationStageTab(TabState tabState, TabContext tc)
	{
		// Builds the widgets without filling the operator list (populateNow is false), then
		// applies each saved setting over the defaults the private constructor chose.
		this(
				(Composite) tc.get(PARENT_KEY),
				(AggregationHost) tc.get(BUILDER_KEY),
				(PipelineStage) tc.get(STAGE_KEY),
				false,
				(ContainerTabItem) tc.get(TAB_KEY));

		// Each setting is restored in its own try, so a failure reading or applying one entry,
		// such as a missing or wrongly typed value, skips only that setting and keeps the default.
		try {
			// The two weights are the editor row and the stage data section, in the order
			// saveState stored them.
			this.mainSplit.setWeights(new int[] {(Integer) tabState.get("editorWeight"), (Integer) tabState.get("resultsWeight")});
		} catch (Exception e) {
		}

		try {
			// Input first and output second, matching the order the sections were created in.
			this.ioSplit.setWeights(new int[] {(Integer) tabState.get("inputWeight"), (Integer) tabState.get("outputWeight")});
		} catch (Exception e) {
		}

		try {
			// I/O expansion state
			ExpandMode m = ExpandMode.fromIndex((Integer) tabState.get("expandState"));
			// collapseSection is called with fireUpdate false, so restoring does not call
			// onStateChanged.
			if (m == ExpandMode.InputCollapsed) {
				collapseSection(INPUT_INDEX, false);
			} else if (
					m == ExpandMode.OutputCollapsed) {
				collapseSection(OUTPUT_INDEX, false);
			} else
				if (
					m == ExpandMode.Split) {
				// Split reopens both sections; any other value leaves the mode the private
				// constructor took from the static default.
				splitResults();
			}
		} catch (Exception e) {
		}

		try {
			// Applied after the expansion state because setVerticalSplit calls collapseSection
			// again for the current expandMode, so the collapsed bar is rebuilt for the restored
			// orientation.
			this.horizontalSplit = (Boolean) tabState.get("horizontalResultsSplit");
			setVerticalSplit(horizontalSplit);
		} catch (Exception e) {
		}

		try {
			this.resultsExpanded = (Boolean) tabState.get("resultsSectionExpandState");

			if (resultsExpanded)
				expandResults();
			else
				collapseResults();
		} catch (Exception e) {
		}

		// One deep layout after all settings, since the steps above mostly relayout only their own
		// containers.
		this.layout(true, true);
	}

	/**
	 * Builds the whole widget tree; populateNow decides whether the operator combo is filled from
	 * the server version at once, which the restoring constructor skips.
	 */
	private AggregationStageTab(Composite parent, AggregationHost builder, PipelineStage stage, boolean populateNow, ContainerTabItem mainTabItem)
	{
		super(parent, SWT.NONE);
		this.builder = builder;
		this.stage = stage;
		
		this.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		this.setLayout(GridLayoutBuilder.create().columns(1).equalWidth(false).margins(0, 0).extendedMargins(0, 0, 0, 0).build());

		// Must run first: setIncluded, setVerticalSplit and collapseResults below use the
		// sections, splitToggleItem and mainSplit it creates.
		initEditorSplit(mainTabItem);
		if (populateNow) {
			populateOperators();
		}

		// setIncluded also writes the flag back through builder.setStageEnabled and enables or
		// disables both result sections to match.
		setIncluded(stage.isEnabled());
		// expandMode is set before setVerticalSplit because that call reapplies a collapsed
		// section from expandMode, so a new tab reopens with the same section collapsed as the
		// last tab changed.
		expandMode = defaultExpandMode;
		setVerticalSplit(splitOrientation == SWT.HORIZONTAL);
		resultsExpanded = defaultResultsExpanded;

		// Stage data starts hidden when the last tab to change it hid it.
		if (!resultsExpanded)
			collapseResults();
	}

	// Creates the controls for the composite
	public static AggregationStageTab create(Composite parent, AggregationHost builder,
		PipelineStage stage, ContainerTabItem mainTabItem)
	{
		// Fills the operator list during construction, then calls initState.
		AggregationStageTab bsc = new AggregationStageTab(parent, builder, stage, true, mainTabItem);
		bsc.initState();
		return bsc;
	}

	// Passes the builder's current connection and database to the runner
	public void requestCompletions()	{
		// Builds a fresh query from the host's current connection and database, so completions
		// follow a change of database made after the tab was created.
		if (this.runner != null) {
			final OpenConnection connection = this.builder.getConnection();
			final String database = this.builder.getDatabaseName();
			this.runner.setQuery(new AggregationQuery(connection, database));
		}
	}

	// Widget tree initialization
	private void initEditorSplit(ContainerTabItem callbacks)
	{
		// Vertical orientation stacks the operator row above the stage data section; the {30, 70}
		// weights below give the editor 30 parts and the data 70.
		this.mainSplit = new SplitPane(this, SWT.VERTICAL);
		this.mainSplit.setLayoutData(GridDataBuilder.createDefault().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		this.mainSplit.setSashWidth(SwtUtils.scale(10));
	
		// 0: Top panel with the operator combo box, the stage label and the editor
		createOperatorRow(mainSplit);

		// 1: Stage data section with input and output
		createStageDataSection(mainSplit, callbacks);

		// Focus the editor once the display gets to it
		SwtUtils.asyncExec(this.getDisplay(), () -> {
			// The text widget may not exist yet when the queued task runs; returning avoids a null
			// dereference.
			if (this.editor.getViewer().getTextWidget() == null) {
				Logger.debug("Widget has not created yet, therefore returning from call in order not to crash");
				return;
			}
			this.editor.getViewer().getTextWidget().setFocus();
		});

		// Set the weights
		this.mainSplit.setWeights(new int[] { 30, 70 });
	}

	private void createOperatorRow(Composite parent)
	{
		// row -> stage header (operator line, stage label, include button) and the editor below
		this.operatorRow = new Composite(parent, SWT.NONE);
		// Three columns: the stage header takes the first cell and the editor composite spans all
		// three, so GridLayout wraps the editor onto its own row below the header.
		this.operatorRow.setLayout(GridLayoutBuilder.createDefault().columns(3).build());

		this.stageHeader = new Composite(operatorRow, SWT.NONE);
		this.stageHeader.setLayoutData(GridDataBuilder.createDefault().grab(true, false).build());
		// The header's three columns hold the operator line, the stage label and the include
		// checkbox.
		this.stageHeader.setLayout(GridLayoutBuilder.create().spacing(2, -1).margins(0, 0).extendedMargins(5, 5, 5, 6).columns(3).build());
		// Repaints a border line along the header on every paint event.
		this.stageHeader.addPaintListener(e -> {
			SwtUtils.drawBorders(e.gc, stageHeader, false, true, false, false);
		});

		this.operatorLine = new Composite(this.stageHeader, SWT.NONE);
		// Three columns: the "Operator:" label, the operator combo and, once created, the template
		// row.
		this.operatorLine.setLayout(GridLayoutBuilder.create().spacing(4, -1).margins(0, 0).columns(3).build());
		this.operatorLine.setLayoutData(GridDataBuilder.createDefault().grab(false, false).build());

		// 0:'Operator:' label
		final Label stageNameLabel = new Label(this.operatorLine, SWT.NONE);
		stageNameLabel.setText("Operator:");
		stageNameLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());

		// 1: Combo for the operator name
		this.operatorCombo = new Combo(this.operatorLine, SWT.DROP_DOWN);
		this.operatorCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
		// Shows the stage operator as text even before populateOperators adds any list items.
		this.operatorCombo.setText(this.stage.getOperator());

		// 2:Stage Label
		this.stageLabel = new Label(this.stageHeader, SWT.NONE);
		this.stageLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		FontData[] fontData = this.stageLabel.getFont().getFontData();
		if (fontData.length > 0) {
			// A bold copy of the label font is made here and disposed together with the label,
			// since a Font created with new must be disposed by its creator.
			Font boldFont = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
			this.stageLabel.setFont(boldFont);
			this.stageLabel.addDisposeListener(e -> boldFont.dispose());
		}
		
		// Needs stageLabel to exist, so it runs right after the label is created.
		updateStageLabel();

		// 3:Checkbox-button for include this stage or not in aggregation building
		this.includeButton = new Button(this.stageHeader, SWT.CHECK);
		this.includeButton.setLayoutData(GridDataBuilder.createDefault().align(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
		this.includeButton.setText("Include in the pipeline");
		// The checkbox starts from the stage's enabled flag; IncludeToggleListener receives this
		// tab to react to clicks.
		this.includeButton.setSelection(this.stage.isEnabled());
		this.includeButton.addSelectionListener(new IncludeToggleListener(this));
		
		// The editor goes into operatorRow, not stageHeader, so it takes the row below the header.
		this.createEditor(operatorRow);
	}

	private void createTemplateRow()
	{
		// Parent is operatorLine, so the template row fills its third column next to the operator
		// combo; updateTemplates creates it lazily.
		this.templateRow = new Composite(this.operatorLine, SWT.NONE);
		this.templateRow.setLayout(GridLayoutBuilder.createCompact().spacing(2, -1).columns(2).build());
		this.templateRow.setLayoutData(GridDataBuilder.createDefault().indent(2, 0).grab(false, false).build());

		final Label templateLabel = new Label(this.templateRow, SWT.NONE);
		templateLabel.setText("Template:");

		// Read-only, so only listed template names or the placeholder items added by
		// showTemplateItem can appear.
		this.templateCombo = new Combo(this.templateRow, SWT.DROP_DOWN | SWT.READ_ONLY);
		this.templateCombo.setFont(operatorCombo.getFont());
		this.templateCombo.setLayoutData(GridDataBuilder.createDefault().align(SWT.FILL, SWT.CENTER).grab(false, false).indent(0, 1).build());
		this.templateCombo.addSelectionListener(new PresetComboListener(this));
	}

	// Updates the label for Stage N
	void updateStageLabel()
	{
		// stage.number is shown as it is; populateContextMenu treats it as 1-based, with the first
		// stage numbered 1.
		stageLabel.setText("Stage " + stage.number);
	}

	// Populate items in the operator combo
	void populateOperators()
	{
		// Only operators compatible with the connection's server version and the current database
		// and collection are listed.
		final List<AggregationOperator> presetOperators = AggregationOperator.getCompatibleOperators(this.builder.getConnection().getServerVersion(), this.builder.getDatabaseName(),
			this.builder.getCollectionName());
		
		presetOperators.forEach(op -> this.operatorCombo.add(op.getOperatorName()));
		// "Other..." always ends the list; EndOfListSelectionAdapter handles choosing it.
		this.operatorCombo.add("Other...");
		attachEndOfListListener();
		// Restores the stage operator as combo text after the items are added.
		this.operatorCombo.setText(this.stage.getOperator());
		this.stageHeader.layout(true, true);
		// The template combo is built or removed for this operator first, so syncTemplateSelection
		// can mark the current specification in it.
		updateTemplates();
		syncTemplateSelection(stage.getSpecification());
	}

	// Adds the "Other..." selection handler to the operator combo only once
	private void attachEndOfListListener()
	{
		// The combo's data slot flags that the adapter is attached; setOperators calls this again
		// after removeAll, which clears items but not listeners, so without the flag each call
		// would add another adapter.
		if (this.operatorCombo.getData("endOfListListener") == null) {
			this.operatorCombo.addSelectionListener(new EndOfListSelectionAdapter(this));
			this.operatorCombo.setData("endOfListListener", Boolean.TRUE);
		}
	}

	void updateTemplates()
	{
		// getTemplates gives null when fromOperatorName does not know the operator name.
		final List<OperatorTemplate> templates = getTemplates(this.stage.getOperator());
		// The template row appears only with two or more templates; with one, none or an unknown
		// operator it is disposed. Example: an operator with three templates gets a row listing
		// three names, and switching to one with a single template removes the row.
		if (templates != null && templates.size() > 1) {
			// Created on first need and again after an earlier dispose.
			if (this.templateRow == null || this.templateRow.isDisposed()) {
				this.createTemplateRow();
			}
			// setItems replaces every item, dropping any placeholder added before.
			this.templateCombo.setItems(templates.stream().map(OperatorTemplate::getName).toArray(String[]::new));
			this.stageHeader.layout(true, true);
		} else if ((this.templateRow != null) && !this.templateRow.isDisposed()) {
			this.templateRow.dispose();
			this.stageHeader.layout(true, true);
		}
	}

	private void showTemplateItem(String item)
	{
		if (this.templateRow != null && !this.templateRow.isDisposed()) {
			// Adds the item at the top only when it is missing, then selects the top entry.
			if (!Arrays.stream(this.templateCombo.getItems()).anyMatch(s -> s.equals(item))) {
				this.templateCombo.add(item, 0);
			}
			this.templateCombo.select(0);
		}
	}

	private void removeTemplateItem(String item)
	{
		if (this.templateRow != null && !this.templateRow.isDisposed()) {
			// Guarded because SWT Combo.remove(String) throws IllegalArgumentException when the
			// string is not in the list.
			if (Arrays.stream(this.templateCombo.getItems()).anyMatch(s -> s.equals(item))) {
				this.templateCombo.remove(item);
			}
		}
	}

	private void syncTemplateSelection(String specification)
	{
		// Select the matching template item, or show the empty or custom item if none matches
		if (this.templateRow != null && !this.templateRow.isDisposed()) {
			// A null or empty specification shows the Empty placeholder and drops Custom.
			if (Strings.isNullOrEmpty(specification)) {
				showTemplateItem(StagePreset.EMPTY.toString());
				removeTemplateItem(StagePreset.CUSTOM.toString());
				return;
			}

			// Find the template location
			final List<OperatorTemplate> templates = getTemplates(this.stage.getOperator());
			if (templates != null) {
				// Exact string match against each template's specification; text that differs by a
				// single space counts as custom. Gives the first matching position, or -1.
				int templateIndex =
					IntStream.range(0, templates.size()).filter(i -> specification.equals(templates.get(i).getSpecification())).findFirst().orElse(-1);
				if (templateIndex >= 0) {
					// No need to create new item since it was a template
					// Remove the last custom item if the user choose it before from the list
					this.removeTemplateItem(StagePreset.CUSTOM.toString());
					// templateApplied true lets a later operator or template switch overwrite the
					// text without asking.
					this.stage.setTemplateApplied(true);
					// The template's position in the list is used as the combo index.
					templateCombo.select(templateIndex);
				} else {
					// Edited text: false makes the next switch ask before overwriting.
					this.stage.setTemplateApplied(false);
					this.removeTemplateItem(StagePreset.EMPTY.toString());
					showTemplateItem(StagePreset.CUSTOM.toString());
				}
			}
		} else {
			// Without a template row only a match is recorded; a non-matching specification leaves
			// templateApplied as it was.
			final List<OperatorTemplate> templates = getTemplates(this.stage.getOperator());

			if (templates != null && templates.stream().anyMatch(t -> t.getSpecification().equals(specification))) {
				this.stage.setTemplateApplied(true);
			}
		}
	}

	// Apply default code formatter
	void formatEditorText()
	{
		// Reformats the whole editor text with the indentation from AppPreferences and replaces it
		// in one call.
		final String specification = this.editor.getText();
		this.editor.setText(QueryFormatter.format(specification, AppPreferences.getInstance().getIndentation()));
	}

	// Updates items in the operator combo
	void setOperators(List operators)
	{
		// Null or empty lists are ignored, so the combo keeps its current items.
		if (operators == null || operators.isEmpty()) {
			return;
		}

		// Saved before removeAll so the typed or selected operator can be put back afterwards.
		final String customOperator = this.operatorCombo.getText();
		this.operatorCombo.removeAll();

		// Unchecked cast: every element must be an AggregationOperator, or the loop throws
		// ClassCastException.
		for (AggregationOperator operatorInfo : (List<AggregationOperator>) operators) {
			this.operatorCombo.add(operatorInfo.getOperatorName());
		}

		// Add other item
		this.operatorCombo.add("Other...");
		attachEndOfListListener();
		//If customOperator is not in the list then this means user has made modifications so that needs to be preserved
		final List<String> items = Arrays.asList(this.operatorCombo.getItems());
		// Example: with "$match" in the new list it is selected by index; a typed "$myStage" that
		// is not listed is put back as free text.
		if (items.contains(customOperator)) {
			// Retrieve that item and select it
			this.operatorCombo.select(items.indexOf(customOperator));
		} else {
			this.operatorCombo.setText(customOperator);
		}

		this.stageHeader.layout(true, true);
	}

	// Create the body area of the stage
	private void createEditor(Composite parent)
	{
		// The runner starts with the connection and database present at creation time.
		// requestCompletions replaces the query with the builder's current ones.
		final AggregationQuery queryBase = new AggregationQuery(this.builder.getConnection(), this.builder.getDatabaseName());
		// The database and collection suppliers are read each time the runner asks, while
		// queryBase stays fixed until requestCompletions; the pair supplier gives this stage's
		// index and the host's current stage list.
		this.runner = new AggregationRunner(queryBase, this.builder::getDatabaseName, this.builder::getCollectionName,
			() -> new Pair<>(this.stage.getIndex(), this.builder.stages));

		this.hintsEnabled = this.builder.isAutoSuggestEnabled();
		// Both the local flag and the controller start from the host's auto-suggest setting, so
		// the toggle and the editor agree at creation.
		this.hintController = new HintController(this.runner, this.builder.isAutoSuggestEnabled());

		// Stops the runner when the tab is disposed.
		this.addDisposeListener(e -> {
			if (this.runner != null)
				this.runner.shutdown();
		});

		// Editor cmp contains the code editor and the hint bar
		final Composite editorCmp = new Composite(parent, SWT.NONE);
		editorCmp.setLayout(GridLayoutBuilder.createDefault().build());
		editorCmp.setLayoutData(GridDataBuilder.createDefault().span(3, 1).grab(true, true).build());

		this.editor = new CodeEditor(editorCmp, SWT.NONE, CodeLanguage.JAVA_JSON,
				1030, this.hintController);
		this.editor.setLayoutData(GridDataBuilder.createDefault().grab(true, true).build());

		// The saved specification is set before the text listener below is added, so loading it
		// does not mark the host modified.
		this.editor.getViewer().getTextWidget().setText(this.stage.getSpecification());
		AggregationOperator matchOperator = AggregationOperator.MATCH;
		
		// For a $match stage still holding its template description, the caret is placed at the
		// operator's cursor position.
		if (matchOperator.getOperatorName().equals(stage.getOperator()) && matchOperator.isTemplateDescription(stage.getSpecification())) {
			this.moveCaretToCursorPosition();
		}

		this.hintBar = new EditorHintBar(editorCmp, this.editor, 27);

		// Add modification support (for saving to builder model)
		this.editor.getViewer().addTextListener(e -> {
			// The combo's data flag is set on every text event, even when the text equals the
			// stored specification.
			this.operatorCombo.setData("specificationHasBeenModified", true);
			String updatedSpecification = this.editor.getText();
			// Early return when unchanged: applyTemplate and applyChosenTemplate store the
			// specification in the stage before setting the widget text, so those updates stop
			// here and call neither setModified nor updateStage.
			if (Objects.equals(updatedSpecification, stage.getSpecification())) {
				return;
			}
			// Stores the text, then resyncs the template combo, which may switch to the Custom
			// placeholder, and only then notifies the host.
			stage.setSpecification(updatedSpecification);
			syncTemplateSelection(updatedSpecification);
			builder.setModified(true);
			builder.updateStage(stage.getIndex(), false);
		});

		this.operatorCombo.addModifyListener(e -> {
			if (!(e.getSource() instanceof Combo))
				return;
			// Without the aggregation editor feature the change is dropped before the stage is
			// touched.
			if (!AppInfo.checkFeature(this.getShell(), Feature.AGGREGATION_EDITOR))
				return;

            final Combo c = (Combo) e.getSource();
            final String oldOperator = this.stage.getOperator();
            String newOperator = c.getText();

			// Append $ sign to operator text
			if (!newOperator.startsWith("$") && newOperator.length() > 1) {
				newOperator = "$" + newOperator;
				c.setText(newOperator);
				c.setSelection(new Point(c.getText().length(), c.getText().length()));
			}

			// Picking the operator the stage already has changes nothing.
			if (newOperator.equals(oldOperator)) {
				return;
			}

			this.stage.setOperator(newOperator);
			this.builder.setModified(true);

			// Load default template
			this.updateTemplates();
			// updateTemplates ran first, so the template combo already exists or is gone when
			// applyChosenTemplate selects its first item.
			this.applyChosenTemplate(newOperator);
			this.syncTemplateSelection(this.stage.getSpecification());
			// updateStage and then refreshView pass the change on to the host.
			this.builder.updateStage(stage.getIndex(), false);
			this.builder.refreshView();
		});

		this.operatorCombo.addKeyListener(new OperatorKeyListener(this));

		// Context menu of the editor
		final Menu menu = editor.getContextMenu();
		// The editor's own context menu is disposed with this tab; ContextMenuShowHandler runs
		// when it is shown.
		this.addDisposeListener(e -> menu.dispose());
		menu.addMenuListener(new ContextMenuShowHandler(this, menu));

		this.editor.getViewer().getTextWidget().addFocusListener(new EditorFocusListener(this));

		// Apply key bindings
		ShortcutListeners.attach(this.editor.getViewer().getTextWidget(), createKeyBindings());

		// Until the TypeScript engine has warmed up, a banner says completion and formatting are
		// unavailable; the callback removes it only if this tab is still alive.
		if (!TypeScriptEngine.getInstance().isWarmedUp()) {
			this.editor.showBanner(MessageId.TYPESCRIPTENGINE_WARMING_UP,
				"The services necessary for auto-completion and code formatting are still starting. These features will be unavailable until the services have started.");
			TypeScriptEngine.getInstance().whenWarmedUp(() -> SwtUtils.runIfAlive(this, () -> {
				// Remove banner
				this.editor.hideBanner(MessageId.TYPESCRIPTENGINE_WARMING_UP);
			}));
		}

		// Add hint and quick reference entries to the hint bar
		this.initAssistants();
	}

	private void initAssistants()
	{
		// Each step returns early when the hint bar is not usable.
		this.initHintsAssistant();
		this.initQuickReference();
	}

	void initHintsAssistant()
	{
		if (!SwtUtils.isUsable(hintBar)) {
			return;
		}

		hintBar.setHintText("Use Aggregation Editor to auto-suggest hints as you type");

		// The updater reads hintsEnabled each time it runs, so it reflects later setAutoSuggest
		// calls.
		this.hintRefresh = HintFactory.createUpdater(hintBar.getHintToggleButton(), () -> hintsEnabled);
		hintRefresh.run();

		hintBar.addHintListener(SWT.Selection, event -> {
			// The click only asks the builder for the opposite setting. The local flag changes
			// only when setAutoSuggest is called, which ticks the toggle to match it.
			builder.setAutoSuggestEnabled(!this.hintsEnabled);
			// Announces the state change after the host's setting has been asked to flip.
			builder.fireStateChanged();
		});
	}

	private void initQuickReference()
	{
		if (!SwtUtils.isUsable(hintBar)) {
			return;
		}

		hintBar.setReferenceText("Operator Quick Reference");
		hintBar.addReferenceListener(SWT.Selection, e -> {
			// Opens the operator reference link with the system's default program through SWT
			// Program.launch.
			Program.launch(ApplicationLinks.OPERATOR_REFERENCE.getUrl());
		});
	}

	// Returns the stage data section holding the input and output as a Composite
	public Composite getStageRoot()
	{
		return this.stageDataSection;
	}

	// Returns the top part of stage (where the operator is located) as a Composite
	public Composite getOperatorRow()
	{
		return this.operatorRow;
	}

	private void applyChosenTemplate(String operator)
	{
		// Apply default template
		if (Arrays.stream(this.operatorCombo.getItems()).anyMatch(op -> op.equals(operator))) {
			// Only a name that exactly matches a combo item loads a template, so a partly typed
			// "$ma" leaves the editor alone. There is no dialog when the text is an untouched
			// template or blank; otherwise a dialog result of 0 means Overwrite.
			if (this.stage.isTemplateApplied() || StringUtils.trimToEmpty(this.stage.getSpecification()).isEmpty()) {
				// Load template
				this.loadDefaultTemplate(this.stage.getOperator());
				this.stage.setTemplateApplied(true);
			} else
				if (DialogUtils.showDialog(this.getShell(), "Overwrite Specification",
					"Would you like to overwrite the current code with the template of selected operator? All unsaved changes will be lost.",
					SWT.ICON_QUESTION, new String[] {"&Overwrite", "&Keep changes"}, 0) == 0 /*OVERWRITE*/) {
				this.loadDefaultTemplate(this.stage.getOperator());
				this.stage.setTemplateApplied(true);
			}

			// The widget is reset from the stage either way; after "Keep changes" this is the same
			// text, and because it matches the stored specification the text listener returns
			// early.
			editor.getViewer().getTextWidget().setText(stage.getSpecification());

			this.moveCaretToCursorPosition();
		}
	}

	// Asks the user for permission then replaces the editor contents with the selected template.
	final void selectTemplate(String name)
	{
		// Same rule as applyChosenTemplate: an untouched template or an empty specification is
		// replaced without a question.
		if (this.stage.isTemplateApplied() || Strings.isNullOrEmpty(stage.getSpecification())) {
			applyTemplate(name);
		} else
			if (DialogUtils.askRememberedYesNo(this.getShell(), "Overwrite Specification",
				"Would you like to overwrite the current code with the selected template? All unsaved changes will be lost.",
				"Overwrite")) {
			applyTemplate(name);
		} else {
			// After a refusal the combo shows the Custom placeholder at the top instead of the
			// declined template.
			this.showTemplateItem(StagePreset.CUSTOM.toString());
		}
	}

	private void applyTemplate(String name)
	{
		// Both placeholders are dropped because the text will now match a real template.
		removeTemplateItem(StagePreset.EMPTY.toString());
		removeTemplateItem(StagePreset.CUSTOM.toString());
		// An unknown template name gives "", which empties the stage's specification.
		stage.setSpecification(findTemplateText(name));
		stage.setTemplateApplied(true);
		// Stage first, widget second, so the text listener sees no difference and returns early.
		editor.getViewer().getTextWidget().setText(stage.getSpecification());

		this.moveCaretToCursorPosition();
	}

	// Retrieves the specification of the named template of the current operator.
	private String findTemplateText(String name)
	{
		final List<OperatorTemplate> templates = getTemplates(this.stage.getOperator());
		if (templates != null) {
			// First template with that exact name; "" when none has it or the operator is unknown.
			return templates.stream().filter(t -> t.getName().equals(name)).map(OperatorTemplate::getSpecification).findFirst().orElse("");
		}

		return "";
	}

	// Populates the context menu associated with this Stage Tab Composite
	static void populateContextMenu(Menu menu, AggregationHost aggBuilder, PipelineStage s)
	{
		// Run full pipeline
		AcceleratorMenuItem run = new AcceleratorMenuItem(menu, SWT.NONE);
		run.setImage(ImageRegistry.getImage(IconName.Run));
		run.setText("&Run Full Pipeline");
		ShortcutBinder.applyAccelerator(run, CommandId.AGGREGATION_RUN_PIPELINE);
		run.setEnabled(true);
		run.addSelectionListener(new RunPipelineAction(aggBuilder));

		// With a null stage only pipeline-wide items are added: run, add, copy, paste and whatever
		// the host appends.
		if (s != null) {
			AcceleratorMenuItem showInput = new AcceleratorMenuItem(menu, SWT.NONE);
			showInput.applyIcon();
			showInput.setText("&Show Input To This Stage");
			ShortcutBinder.applyAccelerator(showInput, CommandId.AGGREGATION_SHOW_INPUT_TO_STAGE);
			// Showing a stage's input or output is offered only while the stage is enabled.
			showInput.setEnabled(s.isEnabled());
			showInput.addSelectionListener(new ShowInputAction(aggBuilder, s));

			AcceleratorMenuItem showOutput = new AcceleratorMenuItem(menu, SWT.NONE);
			showOutput.applyIcon();
			showOutput.setText("&Show Output From This Stage");
			ShortcutBinder.applyAccelerator(showOutput, CommandId.AGGREGATION_SHOW_OUTPUT_FROM_STAGE);
			showOutput.setEnabled(s.isEnabled());
			showOutput.addSelectionListener(new ShowOutputAction(aggBuilder, s));
		}

		new MenuItem(menu, SWT.SEPARATOR);

		// Add the "Add New Stage" command
		AcceleratorMenuItem addStage = new AcceleratorMenuItem(menu, SWT.NONE);
		addStage.setImage(ImageRegistry.getImage(IconName.Add));
		addStage.setText("&Add New Stage");
		ShortcutBinder.applyAccelerator(addStage, CommandId.AGGREGATION_ADD_NEW_STAGE);
		addStage.setEnabled(true);
		addStage.addSelectionListener(new AddStageAction(aggBuilder));

		if (s != null) {
			// "Add New Stage Before This Stage"
			AcceleratorMenuItem insertBefore = new AcceleratorMenuItem(menu, SWT.NONE);
			insertBefore.applyIcon();
			insertBefore.setText("Add New Stage &Before This Stage");
			insertBefore.addSelectionListener(new AddStageBeforeAction(aggBuilder, s));

			// "Add new stage after this stage"
			AcceleratorMenuItem addAfter = new AcceleratorMenuItem(menu, SWT.NONE);
			addAfter.applyIcon();
			addAfter.setText("Add New Stage A&fter This Stage");
			addAfter.setEnabled(true);
			addAfter.addSelectionListener(new InsertStageAfterAction(aggBuilder, s));

			// "Duplicate This Stage"
			AcceleratorMenuItem duplicate = new AcceleratorMenuItem(menu, SWT.NONE);
			duplicate.setImage(ImageRegistry.getImage(IconName.Duplicate));
			duplicate.setText("D&uplicate This Stage");
			duplicate.addSelectionListener(new DuplicateStageAction(aggBuilder, s));

			// "Delete This Stage"
			AcceleratorMenuItem delete = new AcceleratorMenuItem(menu, SWT.NONE);
			delete.setImage(ImageRegistry.getImage(IconName.Delete));
			delete.setText("Dele&te This Stage");
			delete.addSelectionListener(new DeleteStageAction(aggBuilder, s));

			new MenuItem(menu, SWT.SEPARATOR);

			// "Move this stage up"
			AcceleratorMenuItem moveUp = new AcceleratorMenuItem(menu, SWT.NONE);
			moveUp.setImage(ImageRegistry.getImage(IconName.MoveUp));
			moveUp.setText("&Move This Stage Up");
			ShortcutBinder.applyAccelerator(moveUp, CommandId.AGGREGATION_MOVE_STAGE_UP);
			// number is 1-based: stage 1 cannot move up, and with three stages stage 3 can move up
			// but not down.
			moveUp.setEnabled(s.number > 1);
			moveUp.addSelectionListener(new MoveStageUpAction(aggBuilder, s));

			// "Move this stage down"
			AcceleratorMenuItem moveDown = new AcceleratorMenuItem(menu, SWT.NONE);
			moveDown.setImage(ImageRegistry.getImage(IconName.MoveDown));
			moveDown.setText("Move This Stage &Down");
			ShortcutBinder.applyAccelerator(moveDown, CommandId.AGGREGATION_MOVE_STAGE_DOWN);
			moveDown.setEnabled(s.number < aggBuilder.stages.size());
			moveDown.addSelectionListener(new MoveStageDownAction(aggBuilder, s));
		}

		new MenuItem(menu, SWT.SEPARATOR);

		AcceleratorMenuItem copyQuery = new AcceleratorMenuItem(menu, SWT.NONE);
		copyQuery.setImage(ImageRegistry.getImage(IconName.Copy));
		copyQuery.setText("Cop&y Aggregate Query");
		copyQuery.setEnabled(true);
		copyQuery.addSelectionListener(new CopyQueryAction(aggBuilder));

		AcceleratorMenuItem paste = new AcceleratorMenuItem(menu, SWT.NONE);
		paste.setImage(ImageRegistry.getImage(IconName.Paste));
		paste.setText("&Paste Aggregate Query");
		paste.setEnabled(true);
		paste.addSelectionListener(new PasteQueryAction(aggBuilder));

		// The host appends its own items after all of these.
		aggBuilder.extendMenu(menu);
	}

	// Sets the caret to the cursor position defined by the current operator.
	final void moveCaretToCursorPosition()
	{
		// Unknown operators have no cursor position, so the caret stays where it is.
		final AggregationOperator op = AggregationOperator.fromOperatorName(this.stage.getOperator());
		if (op == null) {
			return;
		}

		// Only a position strictly inside the text is applied. Example: position 10 with an
		// 8-character text leaves the caret unchanged.
		if (op.getCursorPosition() < this.editor.getViewer().getTextWidget().getText().length()) {
			this.editor.getViewer().getTextWidget().setCaretOffset(op.getCursorPosition());
		}
	}

	// Retrieves the templates for the given operator
	private List<OperatorTemplate> getTemplates(String operator)
	{
		// null means an unknown operator; every caller checks for it.
		AggregationOperator operatorInfo = AggregationOperator.fromOperatorName(operator);
		if (operatorInfo == null) {
			return null;
		}

		// Templates depend on the server version and the current namespace, so the same operator
		// can give different lists on different connections.
		return operatorInfo.getOperatorSpecificationTemplates(this.builder.getConnection().getServerVersion(), this.builder.getDatabaseName(),
			this.builder.getCollectionName());
	}

	// Loads the first template for the given operator
	private void loadDefaultTemplate(String operator)
	{
		List<OperatorTemplate> templates = getTemplates(operator);
		// An unknown operator clears the specification.
		if (templates == null)
			this.stage.setSpecification(StringUtils.EMPTY);
		else {
			// An empty template list gives an empty template, so the specification becomes "".
			OperatorTemplate template = templates.stream().findFirst().orElse(new OperatorTemplate("", ""));
			stage.setSpecification(template.getSpecification());
			// Select the first item
			if (this.templateRow != null && !this.templateRow.isDisposed()) {
				// Selects combo item 0, where the first template name sits after updateTemplates.
				this.templateCombo.select(0);
			}
		}
	}

	// Components of the bottom part of stage
	private void createStageDataSection(Composite parent, ContainerTabItem mainTabBinder)
	{
		// Row 0: section header [split toggle, hide button]
		// Row 1: input/output
		this.stageDataSection = new Composite(parent, SWT.NONE);
		this.stageDataSection.setLayout(GridLayoutBuilder.create().margins(0, 0).extendedMargins(0, 0, 0, 0).build());
		// Each resize of the section, and of each result pane further down, calls onStateChanged.
		this.stageDataSection.addListener(SWT.Resize, e -> this.onStateChanged());
		SwtUtils.styleSection(stageDataSection);

		// Section header (vertical split/horizontal split, hide)
		Composite resultsHeader = new Composite(stageDataSection, SWT.NONE);
		resultsHeader.setLayoutData(GridDataBuilder.createDefault().grab(true, false).build());
		resultsHeader.setLayout(GridLayoutBuilder.create().extendedMargins(2, 5, 0 ,0).margins(0, 0).columns(2).build());

		Label resultsLabel = new Label(resultsHeader, SWT.NONE);
		resultsLabel.setLayoutData(GridDataBuilder.createDefault().grab(true, false).build());
		resultsLabel.setText("Stage data");
		FontData[] fontData = resultsLabel.getFont().getFontData();
		if (fontData.length > 0) {
			Font boldFont = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
			resultsLabel.setFont(boldFont);
			resultsLabel.addDisposeListener(e -> boldFont.dispose());
		}
		resultsLabel.addMouseListener(new DoubleClickHandler(this));

		final ToolBar tb = (ToolBar) WidgetFactory2.TOOLBAR.create(resultsHeader);

		// Toggle horizontal/vertical split
		splitToggleItem = new ToolItem(tb, SWT.PUSH);
		splitToggleItem.setImage(ImageRegistry.getImage(IconName.SplitVertically));
		splitToggleItem.setToolTipText("Show stage input and output vertically");
		splitToggleItem.addSelectionListener(new ToggleSplitHandler(this));

		// 'Minimize Results' button
		final ToolItem minimizeCommand = new ToolItem(tb, SWT.PUSH);
		minimizeCommand.setImage(ImageRegistry.getImage(IconName.ExpandDown));
		minimizeCommand.setToolTipText("Hide stage input and output");
		minimizeCommand.addSelectionListener(new HideResultsListener(this));
		// End of section header

		// Container of the input/output split and of the collapsed pane
		ioContainer = new Composite(stageDataSection, SWT.NONE);
		ioContainer.setLayoutData(GridDataBuilder.createDefault().grab(true, true).build());
		// Starts with one column; collapseSection switches to two when the sections are side by
		// side so the bar gets its own column.
		ioContainer.setLayout(GridLayoutBuilder.createCompact().margins(0, 0).extendedMargins(0, 0, 0, 0).spacing(5, 5).build());

		// Side by side at first; setVerticalSplit can change the orientation later.
		ioSplit = new SplitPane(ioContainer, SWT.HORIZONTAL);
		ioSplit.setLayoutData(GridDataBuilder.createDefault().grab(true, true).build());

		// Input is created before output so ioSplit's child order matches INPUT_INDEX and
		// OUTPUT_INDEX.
		createResultSection(ioSplit, INPUT_INDEX, "Stage Input",
			"To see the input for this stage, press the run button immediately above.", mainTabBinder);
		createResultSection(ioSplit, OUTPUT_INDEX, "Stage Output",
			"To see the output of this stage, press the run button immediately above.", mainTabBinder);
	}

	final void collapseResults()
	{
		// The old bar is disposed first, so repeated calls leave only one.
		if (!SwtUtils.isNullOrDisposed(collapsedBar)) {
			collapsedBar.dispose();
		}

		// The bar is a child of the tab itself, placed below mainSplit in the tab's one-column
		// grid.
		collapsedBar = new Composite(this, SWT.NONE);
		this.collapsedBar.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
		this.collapsedBar.setLayout(GridLayoutBuilder.create().margins(0, 0).extendedMargins(0, 0, 0, 0).build());

		Composite resultsHeader = new Composite(collapsedBar, SWT.NONE);
		resultsHeader.setLayoutData(GridDataBuilder.createDefault().grab(true, false).build());
		resultsHeader.setLayout(GridLayoutBuilder.create().extendedMargins(2, 5, 0 ,0).margins(0, 0).columns(2).build());

		Label resultsLabel = new Label(resultsHeader, SWT.NONE);
		resultsLabel.setLayoutData(GridDataBuilder.createDefault().grab(true, false).build());
		resultsLabel.setText("Stage data");
		FontData[] fontData = resultsLabel.getFont().getFontData();
		if (fontData.length > 0) {
			Font boldFont = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
			resultsLabel.setFont(boldFont);
			resultsLabel.addDisposeListener(e -> boldFont.dispose());
		}
		resultsLabel.addMouseListener(new ResultsLabelMouseListener(this));

		final ToolBar tb = (ToolBar) WidgetFactory2.TOOLBAR.create(resultsHeader);

		// Expand toggle button
		final ToolItem expandToggle = new ToolItem(tb, SWT.PUSH);
		expandToggle.setImage(ImageRegistry.getImage(IconName.CollapseUp));
		expandToggle.setToolTipText("Show stage input and output");
		expandToggle.addSelectionListener(new ShowResultsListener(this));

		// Also stored in the static default, so tabs built later start with their stage data
		// hidden.
		this.resultsExpanded = false;
		defaultResultsExpanded = this.resultsExpanded;
		// Maximizing the operator row hides the stage data section inside mainSplit.
		this.mainSplit.setMaximizedControl(this.operatorRow);
		this.layout();
	}

	final void expandResults()
	{
		if (!SwtUtils.isNullOrDisposed(this.collapsedBar)) {
			this.collapsedBar.dispose();
		}
		// Clearing the maximized control shows both parts of mainSplit again.
		this.mainSplit.setMaximizedControl(null);
		this.resultsExpanded = true;
		defaultResultsExpanded = this.resultsExpanded;
		this.layout();
	}

	// Constructs the input or output section
	private void createResultSection(Composite parent, int sectionIndex, String sectionName, String message, ContainerTabItem mainTabBinder)
	{
		// Pane style puts input on the left and output on the right at first; setVerticalSplit
		// changes it. The second callback collapses this section and passes true so onStateChanged
		// fires.
		this.sections[sectionIndex] = new StageRowComposite(this, parent, this.builder, this.stage,
			sectionIndex == INPUT_INDEX ? SWT.LEFT : SWT.RIGHT,
			// the Run button runs the section also the first time (showSectionData, the refresh, leaves a section never run)
			() -> {
				if (sectionIndex == INPUT_INDEX)
					this.builder.showStageInput(this.stage.getIndex());
				else
					this.builder.showStageOutput(this.stage.getIndex());
			},
			() -> this.collapseSection(sectionIndex, true), mainTabBinder, message, sectionIndex);

		this.sections[sectionIndex].setTitle(sectionName);
		// Resizes of each pane also call onStateChanged.
		this.sections[sectionIndex].addListener(SWT.Resize, e -> this.onStateChanged());
	}

	// Split
	final void splitResults()
	{
		// The field is cleared after disposal so later checks see no pane.
		if (!SwtUtils.isNullOrDisposed(collapsedPane)) {
			collapsedPane.dispose();
			collapsedPane = null;
		}
		((GridLayout) ioContainer.getLayout()).numColumns = 1;
		expandMode = ExpandMode.Split;
		defaultExpandMode = expandMode;
		ioSplit.setMaximizedControl(null);
		ioContainer.layout(true, true);
	}

	private static int otherSectionIndex(int sectionIndex)
	{
		// Maps 0 to 1 and every other value to 0.
		return sectionIndex == INPUT_INDEX ? OUTPUT_INDEX : INPUT_INDEX;
	}

	// Collapses the given section into a thin bar and maximizes the other one
	private void collapseSection(int sectionIndex, boolean fireUpdate)
	{
		((GridLayout) ioContainer.getLayout()).numColumns = this.horizontalSplit ? 2 : 1;

		// Remove existing collapsed section
		if (!SwtUtils.isNullOrDisposed(collapsedPane)) {
			// Any earlier bar is removed so only one collapsed pane exists.
			collapsedPane.dispose();
		}

		// The new pane is added after ioSplit in ioContainer; for the input section it is moved
		// before ioSplit below.
		collapsedPane = new Composite(ioContainer, SWT.NONE);
		// Side by side the pane is 20 pixels wide and grabs the full height; stacked it is 20
		// pixels high and grabs the full width, and -1 leaves the other size to the layout.
		collapsedPane.setLayoutData(GridDataBuilder.create().grab(!this.horizontalSplit, this.horizontalSplit)
				.align(SWT.FILL, SWT.FILL).hint(this.horizontalSplit ? COLLAPSED_SIZE : -1,
					this.horizontalSplit ? -1 : COLLAPSED_SIZE)
				.build());

		// Draw the line between collapsed pane and rest
		if (sectionIndex == 0) {
			// Index 0 is the input section; each branch uses its own margins and border sides so
			// the line is drawn toward the section that stays open.
			collapsedPane.setLayout(GridLayoutBuilder.createCompact().extendedMargins(0, 1, 1, 0).build());
			collapsedPane.addPaintListener(e -> {
				SwtUtils.drawBorders(e.gc, collapsedPane, true, false, false, true);
			});
		} else {
			collapsedPane.setLayout(GridLayoutBuilder.createCompact().extendedMargins(1, 0, 1, 0).build());
			collapsedPane.addPaintListener(e -> {
				SwtUtils.drawBorders(e.gc, collapsedPane, true, false, true, false);
			});
		}

		// Turned by -90 degrees so the title runs along a narrow vertical bar; unrotated when the
		// bar lies horizontally.
		RotatedLabel label = new RotatedLabel(collapsedPane, sectionIndex == 0 ? "Stage Input" : "Stage Output",
			this.horizontalSplit ? -90.0F : 0.0F);
		label.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());

		label.addMouseListener(new ExpandSectionListener(this));
		label.setToolTipText("Click to expand again");

		// The other section fills ioSplit and becomes the visible section used by refresh and the
		// results getters.
		this.ioSplit.setMaximizedControl(this.sections[otherSectionIndex(sectionIndex)]);
		this.visibleSectionIndex = otherSectionIndex(sectionIndex);

		if (sectionIndex == INPUT_INDEX) {
			// The input bar is moved before ioSplit, so it ends up left or above; the output bar
			// stays after, right or below.
			this.collapsedPane.moveAbove(this.ioSplit);
		}

		this.ioContainer.layout(true, true);

		expandMode = sectionIndex == INPUT_INDEX ? ExpandMode.InputCollapsed : ExpandMode.OutputCollapsed;
		defaultExpandMode = expandMode;
		// The collapse callback given to each section passes true; restoring and setVerticalSplit
		// pass false.
		if (fireUpdate)
			this.onStateChanged();

		// The background colour is set in a later UI pass, for the pane and the label alike.
		SwtUtils.runLater(collapsedPane, () -> {
			collapsedPane.setBackground(ResultsSection.getBackgroundColor());
			label.setBackground(ResultsSection.getBackgroundColor());
		});
	}

	// Update the settings according to include option of stage
	void setIncluded(boolean included)
	{
		// Keeps the checkbox, the host's record and both sections' enabled state in line with one
		// flag.
		this.includeButton.setSelection(included);

		// Save the change
		this.builder.setStageEnabled(stage, included);

		// Update output & input composites
		this.sections[INPUT_INDEX].setEnabled(included);
		this.sections[OUTPUT_INDEX].setEnabled(included);
	}

	// Shows query results in the input or output section
	@Override
	public void displayCursor(OpenConnection connection, MongoCursor cursor, Duration queryExecutionTime,
		AggregateQuery query, AggregateQuery oldQuery, PipelineViewMode mode)
	{
		// Results can arrive after the tab was closed; a disposed tab ignores them.
		if (this.isDisposed()) return;

		ResultsSection resultsSection;
		// Input goes to the input section and every other mode to the output section.
		if (mode == PipelineViewMode.Input) {
			resultsSection = this.sections[INPUT_INDEX];
		} else {
			resultsSection = this.sections[OUTPUT_INDEX];
		}
		resultsSection.displayCursor(connection, cursor, queryExecutionTime, query, oldQuery);
	}

	@Override
	public void displayDataThen(OpenConnection connection, PipelineViewMode mode, Runnable layoutAction)
	{
		if (this.isDisposed()) return;

		if (mode == PipelineViewMode.Input) {
			this.sections[INPUT_INDEX].displayDataThen(connection, layoutAction);
		} else {
			this.sections[OUTPUT_INDEX].displayDataThen(connection, layoutAction);
		}
	}

	@Override
	public void displayData(OpenConnection connection, PipelineViewMode mode)
	{
		if (this.isDisposed()) return;

		if (mode == PipelineViewMode.Input) {
			this.sections[INPUT_INDEX].displayData(connection);
		} else {
			this.sections[OUTPUT_INDEX].displayData(connection);
		}
	}

	void refresh()
	{
		// Uses whichever section visibleSectionIndex points to; with no click or collapse since
		// creation that is the output section.
		this.showSectionData(this.visibleSectionIndex == INPUT_INDEX ? PipelineViewMode.Input : PipelineViewMode.Output);
	}

	// Requests the input or output of this stage from the builder, unless that section shows the execution placeholder
	void showSectionData(PipelineViewMode mode)
	{
		if (mode == PipelineViewMode.Input) {
			// A section still showing the execution placeholder has not been run, and this method
			// leaves it that way.
			if (this.sections[INPUT_INDEX].getExecutionState() == ExecutionState.ExecutionPlaceholder)
				return;

			this.builder.showStageInput(this.stage.getIndex());
		} else {
			if (this.sections[OUTPUT_INDEX].getExecutionState() == ExecutionState.ExecutionPlaceholder)
				return;
			this.builder.showStageOutput(this.stage.getIndex());
		}
	}

	boolean isSectionReady()
	{
		// Ready means the visible section shows anything other than the execution placeholder.
		return this.sections[this.visibleSectionIndex].getExecutionState() != ExecutionState.ExecutionPlaceholder;
	}

	boolean isShowingResults()
	{
		// True only when the visible section is in the Results state.
		return this.sections[this.visibleSectionIndex].getExecutionState() == ExecutionState.Results;
	}

	DocsView getResultsView()
	{
		return this.sections[this.visibleSectionIndex].getDocsView();
	}

	// Places input and output side by side (true) or one above the other (false)
	final void setVerticalSplit(boolean vertical)
	{
		// true gives a vertical divider: SWT.HORIZONTAL lays the two sections out left to right.
		if (vertical) {
			this.ioSplit.setOrientation(SWT.HORIZONTAL);
			this.sections[INPUT_INDEX].setPaneStyle(SWT.LEFT);
			this.sections[OUTPUT_INDEX].setPaneStyle(SWT.RIGHT);
			// The toggle's icon and tooltip offer the other layout.
			this.splitToggleItem.setImage(ImageRegistry.getImage(IconName.SplitVertically));
			this.splitToggleItem.setToolTipText("Show stage input and output vertically");
			// Stored statically so tabs built later use the same orientation.
			AggregationStageTab.splitOrientation = SWT.HORIZONTAL;
			this.horizontalSplit = true;
		} else {
			this.ioSplit.setOrientation(SWT.VERTICAL);
			this.sections[INPUT_INDEX].setPaneStyle(SWT.TOP);
			this.sections[OUTPUT_INDEX].setPaneStyle(SWT.BOTTOM);
			this.splitToggleItem.setImage(ImageRegistry.getImage(IconName.SplitHorizontally));
			this.splitToggleItem.setToolTipText("Show stage input and output horizontally");
			AggregationStageTab.splitOrientation = SWT.VERTICAL;
			this.horizontalSplit = false;
		}

		this.ioSplit.layout(true, true);
		// A collapsed bar is rebuilt because its column count, size hints and label rotation
		// depend on the orientation just set.
		if (this.expandMode == ExpandMode.InputCollapsed)
			this.collapseSection(0, false);
		else if (this.expandMode == ExpandMode.OutputCollapsed)
			this.collapseSection(1, false);
	}

	void selectEditorRange(int start, int length)
	{
		if (!SwtUtils.isNullOrDisposed(editor)) {
			// Focus comes first so the selection is shown in the focused text widget.
			editor.setFocus();
			SwtUtils.selectText(start, length, this.editor.getViewer().getTextWidget());
		}
	}

	// Key bindings of the editor of this stage
	private ShortcutTable createKeyBindings()
	{
		ShortcutTable table = new ShortcutTable();

		// Uses the same command ids as the context menu's accelerators, so the keys in the editor
		// run the same actions.
		table.createForBinding(CommandId.AGGREGATION_RUN_PIPELINE).bindRunnable(() -> builder.runPipeline());
		table.createForBinding(CommandId.AGGREGATION_SHOW_INPUT_TO_STAGE).bindRunnable(() -> builder.showStageInput(stage.getIndex()));
		table.createForBinding(CommandId.AGGREGATION_SHOW_OUTPUT_FROM_STAGE).bindRunnable(() -> builder.showStageOutput(stage.getIndex()));
		table.createForBinding(CommandId.AGGREGATION_ADD_NEW_STAGE).bindRunnable(() -> builder.addNewStage(true));
		table.createForBinding(CommandId.AGGREGATION_MOVE_STAGE_DOWN).bindRunnable(() -> builder.moveStageDown(stage));
		table.createForBinding(CommandId.AGGREGATION_MOVE_STAGE_UP).bindRunnable(() -> builder.moveStageUp(stage));

		// Convenience bindings
		table.createForBinding(CommandId.AGGREGATION_SHOW_OUTPUT_FROM_STAGE_IN_EDITOR)
			.bindRunnable(() -> builder.showStageOutput(stage.getIndex()));
		// The _IN_EDITOR commands run the same actions as the plain show-input and show-output
		// bindings.
		table.createForBinding(CommandId.AGGREGATION_SHOW_INPUT_TO_STAGE_IN_EDITOR)
			.bindRunnable(() -> builder.showStageInput(stage.getIndex()));

		return table;
	}

	@Override
	public void setStageEnabled(PipelineViewMode view, boolean enabled)
	{
		// Input switches the input section and any other view the output section.
		if (view == PipelineViewMode.Input)
			this.sections[INPUT_INDEX].setExecutionEnabled(enabled);
		else
			this.sections[OUTPUT_INDEX].setExecutionEnabled(enabled);
	}
	
	void focusEditor()
	{
		this.editor.getViewer().getTextWidget().setFocus();
	}

	public void focusOperator()
	{
		// Deferred so focus is set after pending UI work completes.
		SwtUtils.runLater(operatorCombo,()->operatorCombo.setFocus());
	}

	public void setAutoSuggest(boolean autoSuggest)
	{
		// Switches the editor's hints and the local flag together, so the controller and the
		// toggle show the same setting.
		this.hintController.setEnabled(autoSuggest);
		this.hintsEnabled = autoSuggest;
		// This redraws the hint toggle from the flag set just above.
		this.hintRefresh.run();
	}
	
	public TabState saveState()
	{
		TabState tabState = new TabState();
		
		final int[] editorAndResultsWeights = this.mainSplit.getWeights();
		// A split with other than two children gets equal weights of 10 and 10.
		if (editorAndResultsWeights.length == 2) {
			tabState.put("editorWeight", editorAndResultsWeights[0]);
			tabState.put("resultsWeight", editorAndResultsWeights[1]);
		} else {
			// Save default weights
			tabState.put("editorWeight", 10);
			tabState.put("resultsWeight", 10);
		}
		
		final int[] inputAndOutputWeights = this.ioSplit.getWeights();
		// Same fallback for the input and output split: 10 and 10.
		if (inputAndOutputWeights.length == 2) {
			tabState.put("inputWeight", inputAndOutputWeights[0]);
			tabState.put("outputWeight", inputAndOutputWeights[1]);
		} else {
			// Save default weights
			tabState.put("inputWeight", 10);
			tabState.put("outputWeight", 10);
		}
		
		// Stored as an index that the restoring constructor turns back with ExpandMode.fromIndex.
		tabState.put("expandState", ExpandMode.getIndex(this.expandMode));
		tabState.put("resultsSectionExpandState", this.resultsExpanded);
		// Every key written here must match a key the restoring constructor reads, or that setting
		// is skipped on restore.
		tabState.put("horizontalResultsSplit",this.horizontalSplit);
		
		return tabState;
	}

	@Override
	public StatefulFactory getState()
	{
		// The TabState built by saveState is returned as this tab's StatefulFactory.
		return this.saveState();
	}
}
