/*
 * Provides the SWT editor for one reschema unit: a left tree with the scanned source schema and
 * any custom fields, a right tree of target collections whose field mappings the user reshapes, a
 * stack of scanning, stopping and tree pages, and log tabs below. Scans run on a ScanRunner and
 * report back through SwtUtils.runOnDisplay, replacing sourceDocument, the field type weights and
 * the undo baseline. Most target edits take the same path: change the FieldGroup nodes in targets,
 * then addCollectionAndRefresh re-registers that collection's change descriptions with the
 * ChangeDescriptions worker, optionally pushes a snapshot into undoHistory, refreshes the viewers
 * and runs onChange. Worker output reaches the log only through appendLog, which buffers lines,
 * and flushLog, which writes them to the widget. A daemon timer runs a MonitorTask for the
 * editor's lifetime.
 */
package t3.eldanex.gui.reschema;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.BasicBSONObject;
import org.bson.BsonArray;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ComponentActionType;
import app.eldanex.gui.DragAndDropComposite;
import t3.eldanex.gui.reschema.changes.ChangeDescription;
import t3.eldanex.gui.reschema.dialogs.AddFieldDialog;
import t3.eldanex.gui.changetype.ChangeTypeDialog;
import t3.eldanex.gui.changetype.ChangeTypeWizard;
import t3.eldanex.gui.changetype.RelatedCollectionDialog;
import t3.eldanex.gui.changetype.SectionTree;
import t3.eldanex.gui.migration.extract.ExtractFieldWizard;
import t3.eldanex.gui.reschema.dialogs.merge.MergeChange;
import t3.eldanex.gui.reschema.dialogs.merge.MergeSourceDialog;
import t3.eldanex.gui.merge.MergeSourceMode;
import t3.eldanex.gui.reschema.dialogs.merge.MergeSourceWizard;
import t3.eldanex.gui.reschema.model.CollectionRootNode;
import t3.eldanex.gui.reschema.model.DataNode;
import t3.eldanex.gui.reschema.model.ExpressionNode;
import t3.eldanex.gui.reschema.model.FieldGroup;
import t3.eldanex.gui.reschema.model.FieldNode;
import t3.eldanex.gui.reschema.model.ForeignKeyNode;
import app.utils.connman.ConnectionManager;
import app.utils.AppInfo;
import org.apache.commons.lang3.ArrayUtils;
import app.utils.ClipboardUtil;
import app.utils.Feature;
import app.utils.Platform;
import app.utils.TextUtils;
import t3.utils.analytics.Analytics;
import app.utils.connman.OpenConnection;
import app.utils.document.DocNode;
import app.utils.document.DocObject;
import app.utils.document.FieldType;
import app.utils.document.RootNode;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.export.SqlColumnMapping;
import t3.utils.export.scan.ScanRunner;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.AnimatedImageComposite;
import app.utils.gui.BusyIndicatorFactory;
import app.utils.gui.EditorActivationSupport;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.notification.NotificationData;
import t3.utils.gui.notification.NotificationManager;
import t3.utils.gui.notification.NotificationType;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.dialogs2.PageContext;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionTreeNode;
import t3.utils.nodes.ViewTreeNode;
import t3.utils.state.Stateful;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * UI component for performing a Reschema.
 */
public class ReschemaEditor extends Composite {
	private SplitPane splitter;
	private Composite schemaPanel;
	/**
	 * Parent of the Log tab, of the DEBUG tab in debug mode, and of one SourceEditorTab per target
	 * collection, because addTargetSection builds each tab on this folder. buildLayout adds its
	 * selection listener only after buildTabs has created it.
	 */
	ControlTabFolder logTabs;
	/**
	 * Queried each time a scan notification is built, so the unit number in the title is the
	 * supplier's value when the scan finishes or fails, not at construction.
	 */
	private Supplier<Integer> unitIdSupplier;
	
	/**
	 * Per-collection change-description worker. loadReschema creates and starts it, each finished
	 * scan in switchSource stops it and starts a replacement, and the dispose listener stops
	 * whichever instance is current. Target edits clear and re-add a collection's changes here
	 * through addCollectionAndRefresh.
	 */
	ChangeDescriptions changeDescription;
	/**
	 * Backing configuration of the unit. The constructor reads the schema and target map from it;
	 * edits write back through setTargetMap, setSchema, setFieldTypes, setSource and
	 * setScanSettings, and its collection and change-description lists drive tab creation and
	 * change registration.
	 */
	UnitConfig unitModel;
	private OpenConnection sourceConnection;
	/**
	 * Run after modifications such as field edits, target removal, undo and redo, and scan
	 * completion; addCollectionAndRefresh calls it, so most target operations reach it through
	 * that method.
	 */
	Runnable onChange;
	/**
	 * Called with this editor only from the 'Change scan method' action of a successful-scan
	 * notification, before the scan-method wizard opens.
	 */
	private Consumer<ReschemaEditor> onSelected;
	
	/**
	 * Filled by the merge branches of the source widget: the key is the merge change's ref and the
	 * value has the form 'oldType -> newType', built from the change's old and new types.
	 */
	Map<String, String> changeLabels = new HashMap<>();
	
	/**
	 * Starts disabled; enabled once a schema is present, either in loadReschema or after a
	 * successful scan, and disabled again when a scan fails.
	 */
	private ToolItem addTargetItem;

	/**
	 * The viewer which displays the source schema.
	 */
	TreeViewer sourceViewer;
	
	/**
	 * The viewer displaying the transformations applied to each target
	 * collection. Its input are the {@link FieldGroup} values of the targets.
	 */
	TreeViewer targetViewer;
	
	/**
	 * Indicates if editing of the source tree is prohibited.
	 */
	public boolean locked = false;
	
	/**
	 * The source document of the Reschema, i.e. the parsed schema.
	 */
	RootNode sourceDocument;
	
	/** 
	 * The set of custom field keys in the source. In other words, the set of
	 * items which the user has created using the 'Add custom field' action.
	 */
	Set<String> customFieldKeys = new HashSet<>();
	
	/**
	 * Stores the organized field mappings corresponding to each 
	 * collection. These are displayed on the right-hand side viewer and can be 
	 * manipulated by the user.
	 */
	Map<CollectionRef, FieldGroup> targets;
	
	/**
	 * Map storing the UI for each collection.
	 */
	private Map<CollectionRef, SourceEditorTab> targetSections = new LinkedHashMap<>();
	
	List pendingItems;
	/**
	 * Chooses what showOwnerPanel opens: true for the Reschema source collection, false for the
	 * selected target's collection. openReschemaSource and openSelectedTarget set it before any
	 * early return, so the mode changes even when nothing ends up being opened.
	 */
	private boolean browseMode = true;

	/**
	 * Snapshots of the target mappings as FieldMapHolder objects. The undo and redo callbacks are
	 * both reload handlers from createReloadHandler, and updateUndoButtons is passed so the
	 * toolbar follows canUndo and canRedo.
	 */
	UndoHistory undoHistory;
	private ToolItem undoItem;
	private ToolItem redoItem;

	/**
	 * Holds the scanning, stopping and tree pages; only the top control is
	 * visible.
	 */
	Composite stackHost;
	StackLayout stackLayout;
	
	/**
	 * The composite representing the "scanning" UI state.
	 */
	private Composite scanningPage;
	
	/**
	 * The composite representing the "stopping" UI state.
	 */
	Composite stoppingPage;
	
	/** 
	 * The normal UI state.
	 */
	private Composite treePage;
	
	/**
	 * Executor for the scan task which runs in the background.
	 */
	ScanRunner scanExecutor = new ScanRunner();
	
	/**
	 * The spinner used in the scanning UI state.
	 */
	AnimatedImageComposite scanSpinner;
	
	/**
	 * The spinner used in the stopping UI state.
	 */
	AnimatedImageComposite stopSpinner;
	
	/** Target toolbar: Change source of selected field */
	private ToolItem changeSourceItem;
	
	/** Target toolbar: Change type of selected field */
	private ToolItem changeTypeItem;
	
	/** Target toolbar: Add new field */
	private ToolItem addFieldItem;
	
	/** Target toolbar: Rename selected field */
	private ToolItem renameFieldItem;
	
	/** Target toolbar: Delete selected field */
	private ToolItem deleteFieldItem;
	
	/** Target toolbar: Move selected field up */
	private ToolItem moveUpItem;
	
	/** Target toolbar: Move selected field down */
	private ToolItem moveDownItem;
	
	/** Target toolbar: Move selected field to parent */
	private ToolItem moveToParentItem;
	
	/** Target toolbar: Embed selected field into the previous one */
	private ToolItem embedItem;
	
	/** The log output area, displayed in the log tab or tabs */
	private CodeEditor logText;
	/**
	 * Exists only when AppInfo.isDebugMode() is true at build time; addCollectionAndRefresh writes
	 * to it under the same check.
	 */
	private CodeEditor debugText;
	/**
	 * Buffered log lines. appendLog and clearLog change only this list and logDirty, and flushLog
	 * trims it to the newest 10000 entries before showing it.
	 */
	private List<String> logLines = new ArrayList<>();
	private boolean logDirty = false;
	private Label targetCountLabel;
	
	/** Target toolbar: Relate selected collection with another */
	private ToolItem relateItem;
	
	/** Target toolbar: Extract selected field to another collection */
	private ToolItem extractItem;
	
	/** Target toolbar: Unwind selected array/object */
	private ToolItem unwindItem;
	
	/** Target toolbar: Flatten selected object/array */
	private ToolItem flattenItem;
	
	/** Source toolbar: Add custom field */
	private ToolItem addTargetFieldItem;
	
	/** Source toolbar: Rename custom field */
	private ToolItem renameCustomItem;
	
	/** Source toolbar: Delete custom field */
	private ToolItem deleteCustomItem;
	
	/**
	 * The widget handling the drag-and-drop operation for the source connection
	 * item.
	 */
	DragAndDropComposite mergeSourceWidget;
	
	/**
	 * Timer created in the constructor that runs a MonitorTask every 500 ms after a first delay of
	 * 500 ms; the dispose listener cancels it.
	 */
	private Timer monitorTimer;
	
	/**
	 * Class constructor.
	 */
	public ReschemaEditor(Composite parent, Supplier<Integer> unitIdSupplier, UnitConfig model, Runnable onChange, Consumer<ReschemaEditor> onSelected) {
		super(parent, SWT.NONE);
		
		this.unitIdSupplier = unitIdSupplier;
		this.unitModel = model;
		this.onChange = onChange;
		this.onSelected = onSelected;
		
		// The undo history is created before buildLayout so it exists for the shortcut and toolbar
		// handlers; its callback updateUndoButtons uses the undo and redo tool items, which
		// buildLayout creates.
		undoHistory = new UndoHistory(createReloadHandler(), createReloadHandler(), this::updateUndoButtons, 10);
		
		// buildLayout has to run before bindUndoKeys, which attaches shortcuts to targetViewer's
		// tree, and before loadReschema, which fills both viewers.
		buildLayout();
		bindUndoKeys();
		
		// Schema and target map are taken from the model before loadReschema, whose refreshTargets
		// reads targets and whose pushTargets records them as the first undo snapshot.
		sourceDocument = model.getSchema();
		targets = model.getTargetMap();
		
		MonitorTask monitorTask = new MonitorTask(this);
		// Passing true makes this a daemon timer, so a still-scheduled task does not keep the JVM
		// running.
		monitorTimer = new Timer("SQL Export Monitor Timer Thread", true);
		monitorTimer.schedule(monitorTask, 500, 500);
		// The listener reads changeDescription when the editor is disposed, so it stops the
		// instance created by the latest scan rather than the first one.
		addDisposeListener(event -> {
			monitorTimer.cancel();
			changeDescription.stop();
		});
		
		// Loading comes last because it needs both the built widgets and the model fields assigned
		// above.
		loadReschema();
	}
	
	/**
	 * Binds the undo / redo shortcuts to the target tree viewer.
	 */
	private void bindUndoKeys() {
		// The shortcuts are attached only to the target tree, so they fire while that tree has
		// focus; each one restores a snapshot from the history and then runs onChange.
		ShortcutTable table = new ShortcutTable();
		
		table.createForBinding(CommandId.GENERAL_UNDO).bindRunnable(() -> {
			undoHistory.undo();
			onChange.run();
		});
		
		table.createForBinding(CommandId.GENERAL_REDO).bindRunnable(() -> {
			undoHistory.redo();
			onChange.run();
		});
		
		ShortcutListeners.attach(targetViewer.getTree(), table);
	}

	/**
	 * Builds the layout.
	 */
	private void buildLayout() {
		// The editor is split vertically: schemaPanel with the source and target trees on top, the
		// log tabs below, weighted 70 to 30.
		setLayout(GridLayoutBuilder.create().build());
		setLayoutData(GridDataBuilder.createDefault().build());
		
		splitter = new SplitPane(this, SWT.VERTICAL);
		splitter.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		
		schemaPanel = new Composite(splitter, SWT.NONE);
		schemaPanel.setLayout(GridLayoutBuilder.create().margins(8, 8, 8, 0).build());
		schemaPanel.setLayoutData(GridDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.TOP).build());
		
		buildSourceHeader(schemaPanel);
		buildTabs(splitter);		
	
		splitter.setWeights(new int[] { 70, 30 });
		
		logTabs.addSelectionListener(new SelectedOwnerRefreshListener(this));
	}
	
	protected void buildTabs(Composite splitter) {
		Composite logWrapper = new Composite(splitter, SWT.NONE);
		logWrapper.setLayout(GridLayoutBuilder.create().margins(8, 8, 0, 8).build());
		logWrapper.setLayoutData(GridDataBuilder.createDefault().grab(true, true).build());
		
		// The folder starts with the fixed Log tab, plus DEBUG in debug mode; per-target
		// SourceEditorTab pages are added to it later.
		logTabs = new ControlTabFolder(logWrapper, true);
		logTabs.setLayoutData(GridDataBuilder.createDefault().grab(true, true).build());
		logText = new CodeEditor(logTabs, SWT.NONE, CodeLanguage.NO_LANGUAGE, 1);
		logTabs.addTab("Log", logText, false);
		
		if (AppInfo.isDebugMode()) {
			debugText = new CodeEditor(logTabs, SWT.NONE, CodeLanguage.NO_LANGUAGE, 1);
			logTabs.addTab("DEBUG", debugText, false);
		}
	}
	
	/**
	 * Updates the {@link #targetViewer} contents with the latest target info
	 * - {@link CollectionRef} objects and their {@link FieldGroup} 
	 * corresponding objects.
	 */
	final void refreshTargets() {
		// Keep the expanded nodes across the refresh
		TreePath[] expandedTreePaths = targetViewer.getExpandedTreePaths();
		// Expanded paths are captured before setInput and restored after it, because replacing the
		// input rebuilds the tree items and would otherwise collapse what the user had opened. The
		// input is an array of the FieldGroup values in the iteration order of targets.
		targetViewer.setInput(targets.values().toArray(new FieldGroup[0]));
		targetViewer.refresh();
		targetViewer.setExpandedTreePaths(expandedTreePaths);
		
		// The count comes from unitModel.getCollections(), not from targets, and
		// TextUtils.pluralize supplies the noun form for that count.
		targetCountLabel.setText(unitModel.getCollections().size() + TextUtils.pluralize(" target collection", unitModel.getCollections().size()));
		targetCountLabel.requestLayout();
		
		// Re-evaluated because the refreshed tree can hold different node objects or a different
		// number of targets, which decides items such as relate (enabled only with more than one
		// target).
		updateTargetToolbar(targetViewer.getStructuredSelection());
	}
	
	private void ensureConnection() {
		// Loads the source connection lazily, only when none is held; the header's rescan and
		// scan-method actions call it first so switchSource has a connection to scan with.
		if (sourceConnection == null) {
			sourceConnection = AppWindow.getInstance().getConnectionManager().loadConnection(unitModel.getSource().getConnectionId(), false);
		}
	}
	
	private void loadReschema() {
		UUID uuid = unitModel.getSource().getConnectionId();
		ConnectionManager manager = AppWindow.getInstance().getConnectionManager();

		// isInitialized is true when Stateful reports a current section. With a section and a
		// stale connection, sourceConnection stays null; otherwise the connection is loaded, and
		// if that load returns null while a section exists, the manager's entry for this id is
		// reset. Without a section, a failed load is left as null with no reset.
		boolean isInitialized = Stateful.getCurrentSection() != null;
		// A stale connection is not reopened while a session is active
		if (isInitialized && manager.isStale(uuid)) {
			sourceConnection = null;
		} else {
			sourceConnection = AppWindow.getInstance().getConnectionManager().loadConnection(unitModel.getSource().getConnectionId(), false);
			if (isInitialized && sourceConnection == null) {
				manager.reset(uuid);
			}
		}

		// Before the first scan the model has no schema; the source tree then stays empty and 'Add
		// target collection' keeps the disabled state set in buildSourceHeader.
		if (unitModel.getSchema() != null) {
			sourceViewer.setInput(unitModel.getSchema().getChildren().toArray(new DocNode[0]));
			addTargetItem.setEnabled(true);
		}
		
		refreshTargets();
		updateTargetToolbar(targetViewer.getStructuredSelection());
		
		// The worker's text is wrapped in SwtUtils.runOnDisplay so appendLog changes logLines on
		// the display thread.
		changeDescription = new ChangeDescriptions(sourceConnection, unitModel.getSource(), text -> {
			SwtUtils.runOnDisplay(() -> appendLog(text));
		});
		changeDescription.start();
		
		// Order matters: the worker must exist before addTargetSection registers each collection
		// with it, changes are added after their collections, refreshSectionFields then hooks each
		// tab to its collection's output, and pushTargets records the loaded state as the first
		// undo snapshot.
		for (CollectionRef ref : unitModel.getCollections())
			addTargetSection(ref);
		for (ChangeDescription change : unitModel.getChangeDescriptions())
			changeDescription.addChange(change);
		
		refreshSectionFields();
		pushTargets();
		
		refreshChangeSource();
	}
	
	/**
	 * Appends a log line to the log output. The {@link #logDirty} flag is
	 * also set to true.
	 * 
	 * @param text the log line to append
	 */
	private void appendLog(String text) {
		// Only buffers; the text reaches the log widget the next time flushLog runs.
		logLines.add(text);
		logDirty = true;
	}
	
	/**
	 * Clears the log output. The {@link #logDirty} flag is also set to
	 * true.
	 */
	private void clearLog() {
		// The widget keeps its old text until flushLog runs; logDirty makes that call replace it
		// with the empty join of the cleared list.
		logLines.clear();
		logDirty = true;
	}
	
	/**
	 * If the {@link #logDirty} flag is set, the internal log storage is compiled
	 * and set as the new contents for the log output.
	 */
	final void flushLog() {
		// Nothing happens while the widget is disposed or the buffer is unchanged, so repeated
		// calls do no work.
		if (!SwtUtils.isDisposed(logText) && logDirty) {
			// Keep only the most recent lines
			int logLimit = 10000;
			
			// Trim example: with 10050 lines, subList(50, 10050) keeps the last 10000. The sublist
			// is copied into a new ArrayList because subList is only a view backed by the old
			// list.
			if (logLines.size() > logLimit)
				logLines = new ArrayList<>(logLines.subList(logLines.size() - logLimit, logLines.size()));
			
			logText.setText(String.join("\n", logLines));
			// Setting the top index to the last line scrolls the log to its newest entry.
			logText.getTextWidget().setTopIndex(logLines.size() - 1);
			logDirty = false;
		}
	}
	
	/**
	 * The tab is stored, its collection registered with the worker, and the tab selected so the
	 * new target's output is in view. It shows no text until refreshSectionFields registers a
	 * listener for ref.
	 */
	final void addTargetSection(CollectionRef ref) {
		SourceEditorTab sectionWidget = new SourceEditorTab(logTabs, ref);
		targetSections.put(ref, sectionWidget);
		changeDescription.addCollection(ref);
		sectionWidget.select();
	}
	
	private void removeTargetSection(CollectionRef ref) {
		// The tab is disposed only if one exists, but the collection is unregistered from
		// changeDescription in either case.
		if (targetSections.containsKey(ref)) {
			targetSections.get(ref).dispose();
			targetSections.remove(ref);
		}
		changeDescription.removeCollection(ref);
	}
	
	final void refreshSectionFields() {
		// For each tab, registers a listener that pushes the collection's text into that tab on
		// the display thread. The tab is looked up by key when text arrives, so a tab removed or
		// disposed in the meantime is skipped rather than written to. Callers run this after the
		// set of tabs changes or a new worker is created.
		for (Entry<CollectionRef, SourceEditorTab> entry : targetSections.entrySet()) {
			final CollectionRef key = entry.getKey();
			changeDescription.registerListener(key, (Consumer<String>) text -> SwtUtils.runOnDisplay(() -> {
				if (targetSections != null) {
					SourceEditorTab sectionWidget = targetSections.get(key);
					if (sectionWidget != null && !sectionWidget.isDisposed())
						targetSections.get(key).replaceText(text);
				}
			}));
		}
	}
	
	private void buildSourceHeader(Composite parent) {
		// The header is a two-column, equal-width grid filled row by row in creation order: source
		// and target labels, the source widget and target count bar, the source and target
		// toolbars, and finally the scan panel on the left and the target panel on the right.
		// Reordering any of these creations moves widgets into the other column.
		Composite header = new Composite(parent, SWT.NONE);
		header.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(true).spacing(8, 0).build());
		header.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		
		Label sourceLabel = new Label(header, SWT.NONE);
		sourceLabel.setText("Reschema source");
		sourceLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		sourceLabel.setLayoutData(GridDataBuilder.create().build());
		
		Label targetLabel = new Label(header, SWT.NONE);
		targetLabel.setText("Reschema target");
		targetLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		
		// Source
		Composite compo = new Composite(header, SWT.NONE);
		compo.setLayout(GridLayoutBuilder.create().margins(0, 0, 5, 5).build());
		compo.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
		{
			Composite comp = new Composite(compo, SWT.NONE);
			comp.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).span(3, 1).build());
			comp.setLayout(GridLayoutBuilder.create().build());
			
			// The lambdas below, in order: the display-path label, the change or merge source
			// wizard, a rescan, a change of scan method, a copy of the source text to the
			// clipboard, and a handler for items dropped onto the widget.
			mergeSourceWidget = new DragAndDropComposite(comp, ComponentActionType.CHANGE_MERGE_SOURCE,
					() -> new StyledString(unitModel.getSource().getDisplayPath()),
					() -> {
				MergeSourceWizard w = new MergeSourceWizard(sourceDocument, 
						unitModel.getSource(), sourceConnection, 
						unitModel.getSource().getDatabase(), unitModel.getSource().getCollection());
				PageContext pageContext = new PageContext(getShell(), w);
				int action = pageContext.open();
				// A result of 0 is treated as completion; any other result leaves the unit
				// untouched.
				if (action == 0) {
					if (w.getMode() == MergeSourceMode.CHANGE_SOURCE) {
						// A new source equal to any target in collection, database and connection
						// id is refused with an error, and the wizard's result is discarded.
						if (targets.keySet().stream().anyMatch(t -> t.getCollection().equals(w.getSourceRef().getCollection()) 
								&& t.getDatabase().equals(w.getSourceRef().getDatabase())
								&& t.getConnectionId().equals(w.getSourceRef().getConnectionId()))) {
							DialogUtils.showError(getShell(), "Invalid Reschema source",
									"The source of a Reschema cannot be the same as a target.");
							return;
						}
						
						// CHANGE_SOURCE replaces the source through setSource, which may ask
						// whether to keep targets; the other mode merges fields into the current
						// source.
						setSource(w.getSourceRef(), w.getChangeSet());
					} else {
						// Merge branch: the scan settings come from the wizard and rescan keeps
						// the existing targets, so only the source schema is scanned again.
						SourceItem source = unitModel.getSource();
						MergeChange c = w.getMergeChange();
						// The current source is reused when it is already a MergeQuery.
						// Otherwise it is replaced by one built from its connection, database and
						// collection.
						if (source instanceof MergeQuery)
							((MergeQuery)source).setMergeFields(c.getMergeFields());
						else
							unitModel.setSource(new MergeQuery(source.connectionId, source.database, source.getCollection(), c.getMergeFields()));
						
						unitModel.setScanSettings(w.getScanSettings());
						changeLabels.put(c.getRef(), c.getOldType() + " -> " + c.getNewType());
						rescan(unitModel.getSource(), unitModel.getScanSettings());
						
					}
					refreshChangeSource();
				}
			}, 
			() -> {
				// Rescans with the current source and settings, loading the connection first if
				// none is held.
				ensureConnection();
				rescan(unitModel.getSource(), unitModel.getScanSettings());
			},
			() -> {
				// New scan settings are stored only when the wizard returns 0, and the source is
				// then rescanned with targets kept.
				ChangeTypeWizard w = new ChangeTypeWizard("Change scan method", false, true, true, unitModel.getScanSettings());
				PageContext pageContext = new PageContext(getShell(), w);
				int action = pageContext.open();
				if (action == 0) {
					unitModel.setScanSettings(w.getChangeSet());
					ensureConnection();
					rescan(unitModel.getSource(), unitModel.getScanSettings());
				}
			},
			() -> ClipboardUtil.copyToClipboard(unitModel.getSource().getSourceText()), 
			(Consumer<List>) items -> {
				// Only a single dropped item is handled. A view goes straight to the scan-method
				// wizard and, on completion, becomes the new source through setSource; a
				// collection goes through the clash check and the change or merge dialog below.
				if (items.size() == 1) {
					ConnectionTreeNode item = (ConnectionTreeNode) items.get(0);
					if (item instanceof ViewTreeNode) {
						ChangeTypeWizard w = new ChangeTypeWizard("Choose a scan method", false, true, true, unitModel.getScanSettings());
						PageContext pageContext = new PageContext(getShell(), w);
						int action = pageContext.open();
						if (action == 0) {
							setSource(new CollectionSource(item.getConnection().getId(), ((CollectionNode) item).getDatabaseName(), item.getName()), w.getChangeSet());
						}
					}
					
					if (item instanceof CollectionNode) {
						CollectionNode collection = (CollectionNode)item;
						// Collections marked unavailable are ignored without a message.
						if (collection.isUnavailable())
							return;
						
						OpenConnection connection = item.getConnection();
						String database = collection.getDatabaseName();
						String collName = item.getName();
						
						if (targets.keySet().stream().anyMatch(t -> t.getCollection().equals(collName) 
								&& t.getDatabase().equals(database)
								&& t.getConnectionId().equals(connection.getId()))) {
							DialogUtils.showError(getShell(), "Invalid Reschema source",
									"The source of a Reschema cannot be the same as a target.");
							return;
						}
						
						// The dialog receives the dropped connection, database and collection in
						// addition to the current source and its connection.
						MergeSourceDialog w = new MergeSourceDialog(sourceDocument, 
								unitModel.getSource(), sourceConnection, 
								unitModel.getSource().getDatabase(), unitModel.getSource().getCollection(), 
								connection, database, collName);
						
						PageContext pageContext = new PageContext(getShell(), w);
						int action = pageContext.open();
						if (action == 0) {
							if (w.getMode() == MergeSourceMode.CHANGE_SOURCE) {
								
								setSource(new CollectionSource(item.getConnection().getId(), ((CollectionNode) item).getDatabaseName(), item.getName()), w.getChangeSet());
							} else {
								SourceItem source = unitModel.getSource();
								MergeChange c = w.getMergeChange();
								if (source instanceof MergeQuery)
									((MergeQuery)source).setMergeFields(c.getMergeFields());
								else
									unitModel.setSource(new MergeQuery(source.connectionId, source.database, source.getCollection(), c.getMergeFields()));
								
								unitModel.setScanSettings(w.getScanSettings());
								changeLabels.put(c.getRef(), c.getOldType() + " -> " + c.getNewType());
								rescan(unitModel.getSource(), unitModel.getScanSettings());
								
							}
							refreshChangeSource();
						}		
					}

				}
			});
		}
	
		// Target
		Composite comp = new Composite(header, SWT.NONE);
		// Three-column row holding the target count label and the toolbar with 'Add target
		// collection'.
		comp.setLayout(GridLayoutBuilder.create().numColumns(3).equalWidth(false).margins(0, 0, 5, 5).build());
		comp.setLayoutData(GridDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());
		{
			targetCountLabel = new Label(comp, SWT.NONE);
			targetCountLabel.setText("0 target collections");
			
			SwtUtils.setGridData(comp, GridDataBuilder.create().alignment(SWT.CENTER, SWT.TOP).grab(false, false).sizeHint(1, 22).build());
			
			ToolBar sectionToolbar = (ToolBar) WidgetFactory2.TOOLBAR.create(comp);
			sectionToolbar.setLayout(GridLayoutBuilder.createRow().build());
			sectionToolbar.setLayoutData(GridDataBuilder.createDefault().grab(false, false).build());
			{
				addTargetItem = new ToolItem(sectionToolbar, 8388616);
				addTargetItem.setImage(ImageRegistry.get(IconName.Add));
				addTargetItem.setText("Add target collection");
				addTargetItem.addSelectionListener(new AddTargetCollectionListener(ReschemaEditor.this));
				addTargetItem.setEnabled(false);
			}
		}
		
		
		ToolBar sourceToolbar = (ToolBar) WidgetFactory2.TOOLBAR.create(header);
		sourceToolbar.setLayout(GridLayoutBuilder.createRow().build());
		sourceToolbar.setLayoutData(GridDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());
		{
			addTargetFieldItem = new ToolItem(sourceToolbar, SWT.PUSH);
			addTargetFieldItem.setImage(ImageRegistry.get(IconName.FieldAdd));
			addTargetFieldItem.setText("Add custom field");
			addTargetFieldItem.addSelectionListener(new AddSourceFieldListener(ReschemaEditor.this));
			
			renameCustomItem = new ToolItem(sourceToolbar, SWT.PUSH);
			renameCustomItem.setImage(ImageRegistry.get(IconName.FieldEdit));
			renameCustomItem.setText("Rename custom field");
			renameCustomItem.addSelectionListener(new ToolbarActionListener(ReschemaEditor.this));
			
			deleteCustomItem = new ToolItem(sourceToolbar, SWT.PUSH);
			deleteCustomItem.setImage(ImageRegistry.get(IconName.FieldRemove));
			deleteCustomItem.setText("Delete custom field");
			deleteCustomItem.addSelectionListener(new DeleteSourceFieldListener(ReschemaEditor.this));
			
			// Rename and delete start disabled; updateSourceToolbar enables them only when the
			// selection consists of custom fields.
			renameCustomItem.setEnabled(false);
			deleteCustomItem.setEnabled(false);
		}
		
		ToolBar targetToolbar = (ToolBar) WidgetFactory2.TOOLBAR.create(header);
		targetToolbar.setLayout(GridLayoutBuilder.createRow().build());
		targetToolbar.setLayoutData(GridDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());
		{	
			changeSourceItem = new ToolItem(targetToolbar, SWT.PUSH);
			changeSourceItem.setImage(ImageRegistry.get(IconName.ChangeSource));
			changeSourceItem.setToolTipText("Change Source");
			changeSourceItem.addSelectionListener(new ChangeFieldSourceListener(ReschemaEditor.this));
			
			changeTypeItem = new ToolItem(targetToolbar, SWT.PUSH);
			changeTypeItem.setImage(ImageRegistry.get(IconName.ChangeType));
			changeTypeItem.setToolTipText("Change type");
			changeTypeItem.addSelectionListener(new ChangeFieldTypeListener(ReschemaEditor.this));
			
			addFieldItem = new ToolItem(targetToolbar, SWT.PUSH);
			addFieldItem.setImage(ImageRegistry.get(IconName.FieldAdd));
			addFieldItem.setToolTipText("Add new field");
			addFieldItem.addSelectionListener(new AddSelectionListener(ReschemaEditor.this));
			
			renameFieldItem = new ToolItem(targetToolbar, SWT.PUSH);
			renameFieldItem.setImage(ImageRegistry.get(IconName.FieldEdit));
			renameFieldItem.setToolTipText("Rename selected field");
			renameFieldItem.addSelectionListener(new RenameFieldListener(ReschemaEditor.this));
			
			deleteFieldItem = new ToolItem(targetToolbar, SWT.PUSH);
			deleteFieldItem.setImage(ImageRegistry.get(IconName.FieldRemove));
			deleteFieldItem.setToolTipText("Delete selected field");
			deleteFieldItem.addSelectionListener(new CollapseActionListener(ReschemaEditor.this));
			
			flattenItem = new ToolItem(targetToolbar, SWT.PUSH);
			flattenItem.setImage(ImageRegistry.get(IconName.Flatten));
			flattenItem.setToolTipText("Flatten selected object/array");
			flattenItem.addSelectionListener(new FlattenFieldListener(ReschemaEditor.this));
			
			relateItem = new ToolItem(targetToolbar, SWT.PUSH);
			relateItem.setImage(ImageRegistry.get(IconName.Link));
			relateItem.setToolTipText("Relate selected collection with another");
			relateItem.addSelectionListener(new RefreshSelectionListener2(ReschemaEditor.this));
			
			extractItem= new ToolItem(targetToolbar, SWT.PUSH);
			extractItem.setImage(ImageRegistry.get(IconName.Extract));
			extractItem.setToolTipText("Extract selected field to a different collection");
			extractItem.addSelectionListener(new ExtractCollectionListener(ReschemaEditor.this));
			
			unwindItem = new ToolItem(targetToolbar, SWT.PUSH);
			unwindItem.setImage(ImageRegistry.get(IconName.Unwind));
			unwindItem.setToolTipText("Unwind selected array/object");
			unwindItem.addSelectionListener(new UnwindFieldListener(ReschemaEditor.this));
			
			SwtUtils.addSeparator(targetToolbar);
			
			moveUpItem = new ToolItem(targetToolbar, SWT.PUSH);
			moveUpItem.setImage(ImageRegistry.get(IconName.MoveUp));
			moveUpItem.setToolTipText("Move selected field up");
			moveUpItem.addSelectionListener(new MoveFieldUpListener(ReschemaEditor.this));
			
			
			moveDownItem = new ToolItem(targetToolbar, SWT.PUSH);
			moveDownItem.setImage(ImageRegistry.get(IconName.MoveDown));
			moveDownItem.setToolTipText("Move selected field down");
			moveDownItem.addSelectionListener(new MoveFieldDownListener(ReschemaEditor.this));
			
			moveToParentItem = new ToolItem(targetToolbar, SWT.PUSH);
			moveToParentItem.setImage(ImageRegistry.get(IconName.PrevPage));
			moveToParentItem.setToolTipText("Move selected field to parent");
			moveToParentItem.addSelectionListener(new MoveToParentListener(ReschemaEditor.this));
			
			embedItem = new ToolItem(targetToolbar, SWT.PUSH);
			embedItem.setImage(ImageRegistry.get(IconName.NextPage));
			embedItem.setToolTipText("Embed selected field");
			embedItem.addSelectionListener(new EmbedIntoPreviousAltListener(ReschemaEditor.this));
			
			SwtUtils.addSeparator(targetToolbar);

			undoItem = new ToolItem(targetToolbar, SWT.PUSH);
			undoItem.setImage(ImageRegistry.get(IconName.Undo));
			undoItem.setToolTipText("Undo");
			undoItem.addSelectionListener(new UndoListener(ReschemaEditor.this));
			
			redoItem = new ToolItem(targetToolbar, SWT.PUSH);
			redoItem.setImage(ImageRegistry.get(IconName.Redo));
			redoItem.setToolTipText("Redo");
			redoItem.addSelectionListener(new RedoListener(ReschemaEditor.this));
		
			// These actions start disabled; updateTargetToolbar and updateUndoButtons set them
			// from the selection and from the undo history.
			changeSourceItem.setEnabled(false);
			changeTypeItem.setEnabled(false);
			addFieldItem.setEnabled(false);
			renameFieldItem.setEnabled(false);
			deleteFieldItem.setEnabled(false);
			flattenItem.setEnabled(false);
			relateItem.setEnabled(false);
			extractItem.setEnabled(false);
			
			moveUpItem.setEnabled(false);
			moveDownItem.setEnabled(false);
			moveToParentItem.setEnabled(false);
			embedItem.setEnabled(false);
			
			undoItem.setEnabled(false);
			redoItem.setEnabled(false);
		}
		
		// Created last so they fill the final grid row: the scan panel in the left column and the
		// target panel in the right.
		buildScanPanel(header);
		buildTargetPanel(header);
	}
	
	final void addSourceField() {
		// Adds an unnamed DocObject under the selected source node, or under the schema root when
		// nothing is selected. The cast assumes the selection is a DocObject; updateSourceToolbar
		// enables the action for a single selection only when it is one.
		if (!AppInfo.checkFeature(getShell(), Feature.RESCHEMA))
			return;
		
		IStructuredSelection selection = sourceViewer.getStructuredSelection();
		DocObject object;
		if (selection.isEmpty())
			object = sourceDocument;
		else
			object = (DocObject)selection.getFirstElement();
		
		DocObject docObject = new DocObject("");
		object.addChild(docObject);
		// The input is reset from the root's children so a node added at top level appears, and
		// the inline editor then opens on the name column so the user can name the new node.
		sourceViewer.setInput(sourceDocument.getChildren().toArray(new DocNode[0]));
		sourceViewer.refresh();
		
		sourceViewer.setSelection(new StructuredSelection(docObject));
		sourceViewer.editElement(docObject, 0);
		
		onChange.run();
	}
	
	final void editSourceField() {
		// Opens the name editor on the first selected source node; onChange runs as soon as the
		// editor opens, before any new name is committed.
		if (!AppInfo.checkFeature(getShell(), Feature.RESCHEMA))
			return;
		
		IStructuredSelection selection = (IStructuredSelection)sourceViewer.getStructuredSelection();
		DocObject object = (DocObject)selection.getFirstElement();
		sourceViewer.editElement(object, 0);
		
		onChange.run();
	}
	
	final void deleteSourceField() {
		if (!AppInfo.checkFeature(getShell(), Feature.RESCHEMA))
			return;
		
		IStructuredSelection selection = (IStructuredSelection)sourceViewer.getStructuredSelection();
		// Each selected node is removed from its parent in the model and from the viewer directly,
		// without resetting the viewer input.
		for (Iterator<?> iterator = selection.iterator(); iterator.hasNext();) {
			DocNode child = (DocNode) iterator.next();
			DocObject parent = (DocObject)child.getParent();
			parent.removeChild(child);
			sourceViewer.remove(child);
		}
		
		onChange.run();
	}	
	
	/**
	 * Points the given target field at a new source section, replacing its
	 * children with the ones of the section.
	 */
	private void setFieldSource(CollectionRef targetRef, ExpressionNode field, DocNode section) {
		// The field's source path and source name both become the section path, and its children
		// are dropped before being rebuilt, so no child from the old source remains.
		field.setSourcePath(section.getPath());
		field.clearChildren();
		
		// Array state comes from the scan's type weights for that path: if the map contains ARRAY
		// the field becomes an array, otherwise it is set to non-array; with no weights recorded
		// for the path, the flag keeps its old value.
		Map types = (Map) unitModel.getFieldTypes().get(section.getPath());
		if (types != null)
			field.setArray(types.containsKey(FieldType.ARRAY));
		
		field.setSourceName(section.getPath());
		
		for (DocNode child : (List<DocNode>) section.getChildren()) {
			field.addFromDocument(unitModel.getFieldTypes(), child);
		}

		// Re-registers this collection's changes and pushes an undo snapshot.
		addCollectionAndRefresh(targetRef, true);
	}
	
	final void changeFieldSource() {
		if (!AppInfo.checkFeature(getShell(), Feature.RESCHEMA))
			return;
		
		// Only ExpressionNode selections can be re-sourced; anything else leaves the action
		// silent. The section picker is seeded with the field's own path.
		if (targetViewer.getStructuredSelection().getFirstElement() instanceof ExpressionNode) {
			ExpressionNode field = (ExpressionNode)targetViewer.getStructuredSelection().getFirstElement();
			
			CollectionRef targetRef = field.getCollectionRef();
			SectionTree tree = new SectionTree(getShell(), field.getPath(), sourceDocument);
			if (tree.open() == Window.OK) {
				setFieldSource(targetRef, field, tree.getSelectedSection());
			}
		}
	}
	
	  
	final void changeFieldType() {
		if (!AppInfo.checkFeature(getShell(), Feature.RESCHEMA))
			return;
		
		if (targetViewer.getStructuredSelection().getFirstElement() instanceof ExpressionNode) {
			ExpressionNode field = (ExpressionNode)targetViewer.getStructuredSelection().getFirstElement();
			
			// Two cases are refused: a field with no source path, and a field whose group is a
			// CollectionRootNode, the kind of group unwindField creates.
			if (Strings.isNullOrEmpty(field.getSourcePath())) {
				DialogUtils.showError(getShell(), "Change type", "Cannot change type of field without source.");
				return;
			}
			
			if (field.getGroup() instanceof CollectionRootNode) {
				DialogUtils.showError(getShell(), "Change type", "Cannot change type of field depending on an unwind operation.");
				return;
			}
			
			// The section may be missing from the current schema; the dialog then gets an empty
			// path, and a missing weight map is replaced by an empty one.
			DocNode section = sourceDocument.findByPath(field.getSourcePath());
			Map allTypes = (Map) unitModel.getFieldTypes().get(field.getSourcePath());
			ChangeTypeDialog dialog = new ChangeTypeDialog(getShell(), field, section == null ? "" : section.getPath(), allTypes == null ? new HashMap<>() : allTypes);
			if (dialog.open() == Window.OK) {
				FieldType type = dialog.getNewType();
				Object fallbackValue = dialog.getFallbackValue();
				
				// In the array expression below, && binds tighter than ||: the field is an array
				// if the new type is ARRAY, or if it is UNKNOWN and the source weights include
				// ARRAY. Example: UNKNOWN with weights {ARRAY, OBJECT} gives true; STRING gives
				// false.
				field.setType(type);
				// No change keeps an array of the source an array
				field.setArray(type == FieldType.ARRAY || type == FieldType.UNKNOWN && allTypes != null && allTypes.containsKey(FieldType.ARRAY));
				field.setDefaultValue(fallbackValue);
				
				// Container children follow the new type: for ARRAY they are renamed to their
				// positions 0, 1, 2, and so on; OBJECT keeps them; any other type, UNKNOWN
				// included, removes them.
				if (field.isContainer()) {
					if (type.equals(FieldType.ARRAY)) {
						int i = 0;
						for (FieldNode child : field.getFields()) {
							child.setName(String.valueOf(i));
							i++;
						}
					} else if (!type.equals(FieldType.OBJECT)) {
						field.clearChildren();
					}
				}

				// For UNKNOWN, the children just removed are rebuilt from the source section,
				// returning the field to the source's structure.
				if (type.equals(FieldType.UNKNOWN) && section != null && section.isContainer()) {
					for (DocNode child : (List<DocNode>) section.getChildren()) {
						field.addFromDocument(unitModel.getFieldTypes(), child);
					}
				}
					
				addCollectionAndRefresh(field.getCollectionRef(), true);
				refreshTargets();
			}
		}
	}
	
	/**
	 * Adds a new custom field mapping.
	 */
	final void addTargetField() {
		if (!AppInfo.checkFeature(getShell(), Feature.RESCHEMA))
			return;
		
		// The new field goes into the selected group, or beside the selected field in that field's
		// parent. An empty selection would leave node null; updateTargetToolbar disables the add
		// action in that case.
		DataNode node = getSelectedNode();
		DataNode parent;
		if (node instanceof FieldGroup)
			parent = (FieldGroup)node;
		else
			parent = node.getParentNode();
		
		// The parent's current field names are passed to the dialog along with the source schema.
		AddFieldDialog dialog = new AddFieldDialog(getShell(), sourceDocument, parent.getFields().stream().map(FieldNode::getName).collect(Collectors.toList()));
		if (dialog.open() == Window.OK) {
			addField(dialog.getFieldName(), dialog.getFieldType(), dialog.getSourceSection(), parent);
		}
	}
	
	final void renameSelected() {
		if (!AppInfo.checkFeature(getShell(), Feature.RESCHEMA))
			return;
		
		if (targetViewer != null && targetViewer.getStructuredSelection() != null 
				&& targetViewer.getStructuredSelection().getFirstElement() != null) {

			// Starts inline editing on the first selected element's name column; onChange below
			// runs whether or not anything was selected.
			targetViewer.editElement(targetViewer.getStructuredSelection().getFirstElement(), 0);
		}
		
		onChange.run();
	}
	
	/**
	 * Deletes the selected target collection or the selected fields.
	 */
	final void editSelection() {
		if (!AppInfo.checkFeature(getShell(), Feature.RESCHEMA))
			return;
		
		if (targetViewer == null || targetViewer.getStructuredSelection() == null
				|| targetViewer.getStructuredSelection().getFirstElement() == null)
			return;
		
		// A single selected FieldGroup removes the whole target collection. Otherwise fields are
		// deleted only if every selected element is a FieldNode, so a selection mixing groups and
		// fields does nothing.
		if (targetViewer.getStructuredSelection().size() == 1 
				&& targetViewer.getStructuredSelection().getFirstElement() instanceof FieldGroup) {
			removeTarget((FieldGroup)targetViewer.getStructuredSelection().getFirstElement());
		} else {
			List<Object> items = targetViewer.getStructuredSelection().toList();
			if (items.stream().allMatch(i -> i instanceof FieldNode))
				deleteFields(items.stream().map(i -> (FieldNode)i).collect(Collectors.toList()));
		}

	}
	
	/**
	 * Flattens the selected object or array field in the target viewer,
	 * moving its children up one level.
	 */
	final void flattenSelectedField() {
		if (!AppInfo.checkFeature(getShell(), Feature.RESCHEMA))
			return;
		
		if (targetViewer == null || targetViewer.getStructuredSelection() == null 
				|| targetViewer.getStructuredSelection().getFirstElement() == null)
			return;
		
		Object first = targetViewer.getStructuredSelection().getFirstElement();

		// Only container ExpressionNode fields are flattened; anything else is ignored.
		if (first instanceof ExpressionNode) {
			ExpressionNode field = (ExpressionNode)first;
			if (field.isContainer())
				flattenField(field);
		}
	}
	
	final String uniqueForeignKeyName(String referenceName, List<String> currentNames) {
		// Appends '_foreignKey', then numeric suffixes from 0 until the name is free. Example: for
		// 'orders' with 'orders_foreignKey' and 'orders_foreignKey_0' taken, it tries _0, then
		// returns 'orders_foreignKey_1'.
		int tries = 0;
		String suggestedName = referenceName + "_foreignKey";
		String uniqueName = suggestedName;
		while (currentNames.contains(uniqueName)) {
			uniqueName = suggestedName + "_" + tries;
			tries++;
		}
		
		return uniqueName;
	}
	
	/**
	 * Creates a relationship between two collections - embeds a foreign key
	 * field in each collection.
	 */
	final void relateCollections() {
		if (!AppInfo.checkFeature(getShell(), Feature.RESCHEMA))
			return;
		
		if (targetViewer == null || targetViewer.getStructuredSelection() == null 
				|| targetViewer.getStructuredSelection().getFirstElement() == null)
			return;
		
		// The first selected node's group is one side of the relation; its own collection is taken
		// out of the choices so a collection cannot be related to itself.
		FieldGroup firstGroup = ((DataNode)targetViewer.getStructuredSelection().getFirstElement()).getGroup();
		
		Set<CollectionRef> availableRefs = new HashSet<>(targets.keySet());
		availableRefs.remove(firstGroup.getCollectionRef());
		RelatedCollectionDialog dialog = new RelatedCollectionDialog(getShell(), availableRefs);
		if (dialog.open() == Window.OK) {
			CollectionRef ref = dialog.getSelected();
			
			// Each side gets a ForeignKeyNode pointing at the other collection, named after that
			// collection and made unique against the receiving group's top-level field names.
			String foreignKeyName = uniqueForeignKeyName(ref.getCollection(), firstGroup.getFields().stream().map(FieldNode::getName).collect(Collectors.toList()));
			firstGroup.add(new ForeignKeyNode(foreignKeyName, ref));

			FieldGroup group2 = targets.get(ref);
			String foreignKeyField = uniqueForeignKeyName(firstGroup.getCollectionRef().getCollection(), group2.getFields().stream().map(FieldNode::getName).collect(Collectors.toList()));
			group2.add(new ForeignKeyNode(foreignKeyField, firstGroup.getCollectionRef()));
			
			// The first refresh skips the undo push and the second pushes, so the two-sided change
			// is stored as one snapshot.
			addCollectionAndRefresh(firstGroup.getCollectionRef(), false);
			addCollectionAndRefresh(ref, true);
			refreshTargets();
		}
	}
	
	/**
	 * Extracts a field from a collection into a new target collection and
	 * links both collections with foreign keys.
	 */
	final void linkNewCollection() {
		if (!AppInfo.checkFeature(getShell(), Feature.RESCHEMA))
			return;
		
		if (targetViewer == null || targetViewer.getStructuredSelection() == null 
				|| targetViewer.getStructuredSelection().getFirstElement() == null)
			return;

		Object first = targetViewer.getStructuredSelection().getFirstElement();
		// Groups and foreign keys cannot be extracted; any other selection is treated as an
		// ExpressionNode.
		if (first instanceof FieldGroup || first instanceof ForeignKeyNode)
			return;
		
		ExpressionNode field = (ExpressionNode)first;
		ExtractFieldWizard wizard = new ExtractFieldWizard(sourceDocument, new ArrayList<>(targets.keySet()), field.getCollectionRef());
		if (new PageContext(getShell(), wizard).open() == Window.OK) {
			CollectionRef newRef = new CollectionRef(wizard.getConnection().getId(), wizard.getSchema(), wizard.getCollectionName());
			
			DataNode parent = field.getParentNode();
			// The field leaves its parent before the new collection gets its group. The steps
			// below add a foreign key from the old group to the new collection, a new FieldGroup
			// holding the field, a foreign key back, and then register the group in targets and
			// the model.
			parent.remove(field);
			
			// 1. Add foreign key from old group to new
			String referenceField = uniqueForeignKeyName(newRef.getCollection(), parent.getGroup().getFields().stream().map(FieldNode::getName).collect(Collectors.toList()));
			parent.getGroup().add(new ForeignKeyNode(referenceField, newRef));
			
			// 2. Create new collection group
			FieldGroup newGroup = new FieldGroup(newRef);
			// 2a. Transfer field from old group to new
			newGroup.add(field);
			// 2b. Add foreign key back from new group to old
			String newForeignKeyName = uniqueForeignKeyName(parent.getCollectionRef().getCollection(), newGroup.getFields().stream().map(FieldNode::getName).collect(Collectors.toList()));
			newGroup.add(new ForeignKeyNode(newForeignKeyName, parent.getCollectionRef()));
			// The new group is put into targets before addTargetSection and the refreshes, which
			// look it up by ref.
			targets.put(newRef, newGroup);
			
			Analytics.INSTANCE.logReschemaAddedTarget(wizard.isTargetExists());
			
			// 3. Update UI
			unitModel.setTargetMap(targets);
			addTargetSection(newRef);
			// As in relateCollections, only the second refresh pushes an undo snapshot.
			addCollectionAndRefresh(parent.getCollectionRef(), false);
			addCollectionAndRefresh(newRef, true);
			refreshTargets();
			// Selection and reveal follow the moved field into its new collection.
			targetViewer.setSelection(new StructuredSelection(field));
			targetViewer.reveal(field);
		}
	}
	
	final void unwindField() {
		if (!AppInfo.checkFeature(getShell(), Feature.RESCHEMA))
			return;
		
		if (targetViewer == null || targetViewer.getStructuredSelection() == null 
				|| targetViewer.getStructuredSelection().getFirstElement() == null)
			return;
		
		// The selection is cast to FieldNode and looked up in the source schema by source path; a
		// missing or non-container source field stops with an error.
		FieldNode field = (FieldNode)targetViewer.getStructuredSelection().getFirstElement();
		DocNode docField = sourceDocument.findByPath(field.getSourcePath());
		
		if (docField == null) {
			DialogUtils.showError(getShell(), "Unwind", "Cannot unwind a field that does not exist in the source.");
			return;
		}
		
		if (!docField.isContainer()) {
			DialogUtils.showError(getShell(), "Unwind", "Cannot unwind a field without children in the source.");
			return;
		}
	
		// The buttons are OK and Cancel, so a response of 1 is Cancel and ends the unwind.
		int response = DialogUtils.showRememberable(getShell(), "Unwind", "Unwinding the selected field will revert any transformations made to it or its children.\n\n" +
				"Are you sure you want to proceed?", MessageDialog.WARNING, "reschemaUnwind", new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0, 1);
		
		if (response == 1)
			return;
		
		ExtractFieldWizard wizard = new ExtractFieldWizard(sourceDocument, new ArrayList<>(targets.keySet()), field.getCollectionRef());
		if (new PageContext(getShell(), wizard).open() == Window.OK) {
			CollectionRef newRef = new CollectionRef(wizard.getConnection().getId(), wizard.getSchema(), wizard.getCollectionName());
			DataNode parent = field.getParentNode();
			parent.remove(field);
			
			// Removing an element from an array parent leaves a gap in its positional names, so
			// the remaining children are renamed in order. Example: removing '1' from [0, 1, 2]
			// leaves [0, 2], renamed to [0, 1].
			if (parent.isArray()) {
				int i = 0;
				for (FieldNode child : parent.getFields()) {
					child.setName(String.valueOf(i));
					i++;
				}
			}
			
			// 1. Add foreign key from parent to new
			String referenceField = uniqueForeignKeyName(field.getName(), parent.getGroup().getFields().stream().map(FieldNode::getName).collect(Collectors.toList()));
			// Both foreign keys use the same name, derived from the unwound field's name (a field
			// 'items' gives 'items_foreignKey' unless taken); the parent side is built with true
			// and the new-collection side with false.
			parent.getGroup().add(new ForeignKeyNode(referenceField, newRef, true));
			
			// 2. Create new collection group
			CollectionRootNode newGroup = new CollectionRootNode(newRef);
			// The new collection is a CollectionRootNode holding a single 'extractedValue' node.
			// Each child of the source field is merged into it, so element structures combine:
			// array elements {sku, qty} and {sku, price} yield extractedValue with sku, qty and
			// price once each.
			ExpressionNode baseNode = new ExpressionNode("extractedValue", FieldType.UNKNOWN, "");
			baseNode.setExtracted(true);
			newGroup.add(baseNode);
			// 2a Extract field hierarchy into new collection
			for (DocNode child : (List<DocNode>) docField.getChildren())
				mergeSection(baseNode, child);
			
			// The root records the unwound field's source path and whether that field was an
			// array.
			newGroup.setSourceField(field.getSourcePath());
			newGroup.setSourceArray(field.isArray());
			// 2b. Add foreign key back from new to parent
			newGroup.add(new ForeignKeyNode(referenceField, newRef, false));
			targets.put(newRef, newGroup);
			
			Analytics.INSTANCE.logReschemaAddedTarget(wizard.isTargetExists());
			
			// 3. Update UI
			unitModel.setTargetMap(targets);
			addTargetSection(newRef);
			addCollectionAndRefresh(parent.getCollectionRef(), false);
			addCollectionAndRefresh(newRef, true);
			refreshTargets();
			// The new collection is expanded and selected so its extracted structure is in view.
			targetViewer.setExpandedState(newGroup, true);
			targetViewer.setSelection(new StructuredSelection(newGroup));
		}
	}
	
	private void mergeSection(FieldNode parent, DocNode docField) {
		// Existing children are indexed by path, so a name seen in several source nodes maps to
		// one target node. New nodes get the path without its leading 'extractedValue.' as their
		// source path, e.g. 'extractedValue.sku' becomes 'sku'. Recursion follows the source tree
		// down to its leaves.
		Map<String, FieldNode> currentChildren = new HashMap<>();
		for (FieldNode child : parent.getFields())
			currentChildren.put(child.getPath(), child);
		
		for (DocNode child : (List<DocNode>) docField.getChildren()) {
			FieldNode node;
			String currentPath = parent.getPath() + "." + child.getName();
			
			if (currentChildren.containsKey(currentPath)) {
				node = currentChildren.get(currentPath);
			} else {
				ExpressionNode extracted = new ExpressionNode(child.getName(), FieldType.UNKNOWN, currentPath.replaceFirst("extractedValue\\.", ""));
				node = extracted;
				extracted.setExtracted(true);
				currentChildren.put(currentPath, node);
				parent.add(node);
			}

			mergeSection(node, child);
		}
	}
	
	final void moveFieldUp() {
		if (!AppInfo.checkFeature(getShell(), Feature.RESCHEMA))
			return;
		
		if (targetViewer == null || targetViewer.getStructuredSelection() == null 
				|| targetViewer.getStructuredSelection().getFirstElement() == null) {
			return;	
		}
		
		// Each selected field is paired with its index minus one; the cast assumes every selected
		// element is a FieldNode. moveFields stops at the first target index outside the parent's
		// range, so a field at index 0 does not move.
		List<?> selectedNodes = targetViewer.getStructuredSelection().toList();
		List<Pair<FieldNode, Integer>> pairs = new ArrayList<>();
		
		for (FieldNode node : (List<FieldNode>)selectedNodes) {
			int index = node.getParentNode().getFields().indexOf(node);
			pairs.add(new Pair<>(node, index - 1));
		}
		
		moveFields(pairs);
	}
	
	final void moveFieldDown() {
		if (!AppInfo.checkFeature(getShell(), Feature.RESCHEMA))
			return;
		
		if (targetViewer == null || targetViewer.getStructuredSelection() == null 
				|| targetViewer.getStructuredSelection().getFirstElement() == null) {
			return;	
		}
		
		List<?> selectedNodes = targetViewer.getStructuredSelection().toList();
		List<Pair<FieldNode, Integer>> pairs = new ArrayList<>();
		for (FieldNode node : (List<FieldNode>)selectedNodes) {
			int index = node.getParentNode().getFields().indexOf(node);
			pairs.add(new Pair<>(node, index + 1));
		}
		
		// Pairs are reversed so the lowest field moves first. Example with fields selected top to
		// bottom at indices 2 and 3: 3 moves to 4, then 2 moves to 3, keeping their order.
		// Unreversed, moving 2 to 3 first would push the other field back to 2, and its own move
		// would return the first field to where it started.
		Collections.reverse(pairs);
		moveFields(pairs);
	}
	
	final void moveFieldToParent() {
		if (!AppInfo.checkFeature(getShell(), Feature.RESCHEMA))
			return;
		
		if (targetViewer == null || targetViewer.getStructuredSelection() == null 
				|| targetViewer.getStructuredSelection().getFirstElement() == null) {
			return;	
		}
		
		Object first = targetViewer.getStructuredSelection().getFirstElement();
		if (first instanceof ExpressionNode) {
			ExpressionNode field = (ExpressionNode)first;
			// The grandparent is null when the parent is a top-level group, and then nothing
			// happens. A field whose name already exists in the grandparent is refused; otherwise
			// moveIntoParent places it directly after its former parent.
			DataNode grandParent = field.getParentNode().getParentNode();
			
			if (grandParent != null) {
				List<FieldNode> collection = new ArrayList<>(grandParent.getFields());
				if (collection.stream().anyMatch(d -> d.getName().equals(field.getName()))) {
					DialogUtils.showError(getShell(), "Embed", "This object already contains a field named '" + field.getName() + "'.");
					return;
				}
				
				moveIntoParent(field, 1);
			}
		}
	}
	
	final void embedIntoPrevious() {
		if (!AppInfo.checkFeature(getShell(), Feature.RESCHEMA))
			return;
		
		if (targetViewer == null || targetViewer.getStructuredSelection() == null 
				|| targetViewer.getStructuredSelection().getFirstElement() == null) {
			return;	
		}
		
		Object first = targetViewer.getStructuredSelection().getFirstElement();
		if (first instanceof FieldNode) {
			FieldNode node = (FieldNode)first;
			List<FieldNode> collection = new ArrayList<>(node.getParentNode().getFields());
			
			int index = collection.indexOf(node);
			// Only a field with a previous sibling can be embedded, and only when that sibling has
			// no child of the same name; embedField gets -1 to target that sibling.
			if (index > 0) {
				FieldNode jsonField = collection.get(index - 1);
				if (jsonField != null) {
					if (jsonField.getFields().stream().anyMatch(d -> d.getName().equals(node.getName()))) {
						DialogUtils.showError(getShell(), "Embed", "This object already contains a field named '" + node.getName() + "'.");
						return;
					}
					
					embedField(node, -1);
				}
			}
		}
	}
	
	final void undo() {
		if (!AppInfo.checkFeature(getShell(), Feature.RESCHEMA))
			return;
		
		// The reload handler rebuilds targets and tabs from the restored snapshot; onChange then
		// reports the change.
		undoHistory.undo();
		onChange.run();
	}
	
	final void redo() {
		if (!AppInfo.checkFeature(getShell(), Feature.RESCHEMA))
			return;
		
		undoHistory.redo();
		onChange.run();
	}
	
	/**
	 * Builds the scanning and stopping pages and the source tree viewer.
	 * 
	 * @param parent the parent composite
	 */
	private void buildScanPanel(Composite parent) {
		stackHost = new Composite(parent, SWT.NONE);
		
		// Scanning, stopping and tree pages share this stack and only topControl is shown;
		// switchSource swaps it between the scanning and tree pages.
		stackLayout = new StackLayout();
		stackLayout.marginHeight = SwtUtils.scale(5);
		stackHost.setLayout(stackLayout);
		stackHost.setLayoutData(GridDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());
		
		scanningPage = new Composite(stackHost, SWT.BORDER);
		scanningPage.setLayout(GridLayoutBuilder.createCompact().build());
		scanningPage.setLayoutData(GridDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());
		{
			Composite content = new Composite(scanningPage, SWT.NONE);
			content.setLayout(GridLayoutBuilder.create().margins(0, 0, 8, 8).build());
			content.setLayoutData(GridDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.CENTER).build());
			{
				Composite comp = new Composite(content, SWT.NONE);
				comp.setLayout(GridLayoutBuilder.createCompact().marginSize(0, 0).build());
				comp.setLayoutData(GridDataBuilder.create().grab(true, false).alignment(SWT.CENTER, SWT.CENTER).build());
				{
					scanSpinner = BusyIndicatorFactory.create(comp, SWT.NONE, IconName.Spinner16x16);
				}
				
				comp = new Composite(content, SWT.NONE);
				comp.setLayout(GridLayoutBuilder.create().build());
				comp.setLayoutData(GridDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.FILL).build());
				{
					Label label = new Label(comp, SWT.NONE);
					label.setText("Scanning source. This operation may take a few minutes.");
					label.setLayoutData(GridDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).grab(true, false).build());
					
					label = new Label(comp, SWT.NONE);
					label.setText("Some operations on the target may be unavailable. Please wait...");
					label.setLayoutData(GridDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).grab(true, false).build());
				}
				
				Button stopButton = new Button(content, SWT.PUSH);
				stopButton.setText("Stop scan");
				stopButton.setLayoutData(GridDataBuilder.create().alignment(SWT.CENTER, SWT.TOP).grab(true, false).build());
				stopButton.addSelectionListener(new StopScanListener(ReschemaEditor.this));
			}
		}
		
		//
		// 'Stopping, please wait' content 
		//
		stoppingPage = new Composite(stackHost, SWT.BORDER);
		stoppingPage.setLayout(GridLayoutBuilder.createCompact().build());
		stoppingPage.setLayoutData(GridDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());
		{
			Composite content = new Composite(stoppingPage, SWT.NONE);
			content.setLayout(GridLayoutBuilder.create().margins(0, 0, 8, 8).build());
			content.setLayoutData(GridDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.CENTER).build());
			{
				Composite comp = new Composite(content, SWT.NONE);
				comp.setLayout(GridLayoutBuilder.createCompact().marginSize(0, 0).build());
				comp.setLayoutData(GridDataBuilder.create().grab(true, false).alignment(SWT.CENTER, SWT.CENTER).build());
				{
					stopSpinner = BusyIndicatorFactory.create(comp, SWT.NONE, IconName.Spinner16x16);
				}
				
				Label label = new Label(content, SWT.NONE);
				label.setText("Stopping scan...");
				label.setLayoutData(GridDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).grab(true, false).build());
			}
		}
		
		// Tree viewer
		treePage = new Composite(stackHost, SWT.NONE);
		treePage.setLayoutData(GridDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());
		{
			Tree tree = (Tree) WidgetFactory2.TREE.create(treePage);
			
			TreeColumn column = new TreeColumn(tree, SWT.NONE);
			column.setText("Fields");
			
			TreeColumn column2 = new TreeColumn(tree, SWT.NONE);
			column2.setText("Type breakdown");
			
			// Two columns, field names and type breakdown, weighted 20 to 15.
			TreeColumnLayout layout = new TreeColumnLayout();
			layout.setColumnData(column, new ColumnWeightData(20));
			layout.setColumnData(column2, new ColumnWeightData(15));
			treePage.setLayout(layout);
			
			sourceViewer = new TreeViewer(tree);
			TreeViewerEditor.create(sourceViewer, new EditorActivationSupport(sourceViewer), 40);
			
			TreeViewerColumn nameColumn = new TreeViewerColumn(sourceViewer, column);
			TreeViewerColumn typeColumn = new TreeViewerColumn(sourceViewer, column2);
			
			// Only the name column has editing support, which is how a field added by
			// addSourceField gets its name.
			sourceViewer.setContentProvider(new TreeContentProvider(this));
			nameColumn.setLabelProvider(new MergedNameLabelProvider(this));
			nameColumn.setEditingSupport(new FieldNameEditingSupport(this, sourceViewer));
			typeColumn.setLabelProvider(new FieldTypeLabelProvider(this));
			
			sourceViewer.getTree().setMenu(buildSourceMenu(treePage));
			sourceViewer.addSelectionChangedListener(e -> updateSourceToolbar());
			sourceViewer.getTree().addFocusListener(new FocusGainedListener(ReschemaEditor.this));
			
			tree.addKeyListener(new SourceEscapeKeyListener(this, tree));
			
			// On Linux and Windows a click on empty space clears the selection and refreshes the
			// toolbar; on other platforms the listener is not added.
			if (Platform.isLinux() || Platform.isWindows()) {
				tree.addListener(SWT.MouseDown, e -> {
					Point p = new Point(e.x, e.y);
					TreeItem item = tree.getItem(p);
					if (item == null) {
						tree.deselectAll();
						updateSourceToolbar();
					}
				});
				
				updateSourceToolbar();
			}
		}
		
		// The tree page is shown until a scan starts.
		stackLayout.topControl = treePage;
		stackHost.layout();
	}

	/**
	 * Opens either the Reschema source collection or the collection of the
	 * selected target, depending on which one was browsed last.
	 */
	void showOwnerPanel() {
		// Reopens whichever collection was browsed last.
		if (browseMode)
			openReschemaSource();
		else
			openSelectedTarget();
	}
	
	/**
	 * Opens the collection whose data is being reschemed.
	 */
	final void openReschemaSource() {
		browseMode = true;
		if (unitModel == null || unitModel.getSource() == null)
			return;
		
		AppWindow.getInstance().openCollection(unitModel.getSource().getConnectionId(), unitModel.getSource().getDatabase(), unitModel.getSource().getCollection());
	}
	
	/**
	 * Opens the target collection of the node selected in the target tree.
	 */
	final void openSelectedTarget() {
		browseMode = false;
		if (targetViewer == null || SwtUtils.isDisposed(targetViewer.getTree()))
			return;
		
		TreeItem[] selected;
		// Only the first selected item is used; an item whose data has no group, or whose group
		// has no ref, opens nothing.
		selected = targetViewer.getTree().getSelection();
		
		if (ArrayUtils.isEmpty(selected))
			return;
		
		if (selected[0].getData() instanceof DataNode) {
			DataNode field = (DataNode)selected[0].getData();
			if (field.getGroup() == null)
				return;
			
			CollectionRef ref = field.getGroup().getCollectionRef();
			if (ref != null)
				AppWindow.getInstance().openCollection(ref.getConnectionId(), ref.getDatabase(), ref.getCollection());
		}
		
	}
	
	/**
	 * Updates the source path of every target field in the undo history which
	 * refers to the old path.
	 * 
	 * @param oldPath
	 * @param newPath
	 */
	final void renameFieldsInSources(String oldPath, final String newPath) {
		
		// Walks every snapshot in the undo history, not the live viewer input, replacing oldPath
		// with newPath where a field's source path matches.
		Iterator<?> groupIter = undoHistory.getItems().iterator();

		while (groupIter.hasNext()) {
			Map<CollectionRef, FieldGroup> map = ((FieldMapHolder)groupIter.next()).getMap();
			
			for (FieldGroup group : map.values()) {
				// Breadth-first traversal of the target fields
				Queue<FieldNode> queue = new LinkedList<>(group.getFields()); 

				// Breadth-first over each group. A matching ExpressionNode is updated and its
				// children are not visited; a non-matching one queues its children; nodes that are
				// not ExpressionNode are neither checked nor expanded.
				while (!queue.isEmpty()) {
					FieldNode field = queue.remove();
					if (field instanceof ExpressionNode) {
						if (field.getSourcePath().equals(oldPath))
							((ExpressionNode) field).setSourcePath(newPath);
						else
							queue.addAll(field.getFields());
					}
				}
			}
		}
	}
	
	/**
	 * Builds the context menu shown when a source item is right-clicked.
	 */
	private Menu buildSourceMenu(Composite treeWrapper) {
		// The popup belongs to the shell, so it is disposed explicitly together with the tree
		// wrapper; the menu listener receives the three items so it can set their state when the
		// menu opens.
		Menu sourceMenu = new Menu(treeWrapper.getShell(), SWT.POP_UP);
		
		treeWrapper.addDisposeListener(e -> {
			sourceMenu.dispose();
		});
		
		AcceleratorMenuItem sourceAddMenuItem = new AcceleratorMenuItem(sourceMenu, SWT.NONE);
		sourceAddMenuItem.setText("Add custom field");
		sourceAddMenuItem.addSelectionListener(new AddSourceFieldListener(ReschemaEditor.this));
		
		AcceleratorMenuItem sourceRenameMenuItem = new AcceleratorMenuItem(sourceMenu, SWT.NONE);
		sourceRenameMenuItem.setText("Rename custom field");
		sourceRenameMenuItem.addSelectionListener(new ToolbarClickListener(ReschemaEditor.this));
		
		AcceleratorMenuItem sourceDeleteMenuItem = new AcceleratorMenuItem(sourceMenu, SWT.NONE);
		sourceDeleteMenuItem.setText("Delete custom field");
		sourceDeleteMenuItem.addSelectionListener(new DeleteSourceFieldListener(ReschemaEditor.this));
		
		sourceMenu.addMenuListener(new MenuEnablementListener(ReschemaEditor.this, sourceAddMenuItem,
				sourceRenameMenuItem, sourceDeleteMenuItem));
		
		return sourceMenu;
	}

	/**
	 * Builds the target panel (right-hand side panel of the Reschema screen
	 * which displays field mappings for each collection.)
	 * 
	 * @param parent the parent composite
	 */
	private void buildTargetPanel(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(GridDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());
		composite.setLayout(GridLayoutBuilder.createCompact().marginSize(0, 5).build());
		{
			Composite comp = new Composite(composite, SWT.NONE);
			comp.setLayoutData(GridDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());
			{
				Tree tree = (Tree) WidgetFactory2.TREE.create(comp);
				
				TreeColumn mRootElement = new TreeColumn(tree, SWT.NONE);
				mRootElement.setText("Fields");
				
				TreeColumn col2 = new TreeColumn(tree, SWT.NONE);
				col2.setText("Type Change");
				
				TreeColumn col3 = new TreeColumn(tree, SWT.NONE);
				col3.setText("Source Field");
				
				// Three columns, field name, type change and source field, weighted 30, 20 and 30;
				// each of the three gets editing support below.
				TreeColumnLayout layout = new TreeColumnLayout();
				layout.setColumnData(mRootElement, new ColumnWeightData(30));
				layout.setColumnData(col2, new ColumnWeightData(20));
				layout.setColumnData(col3, new ColumnWeightData(30));
				comp.setLayout(layout);
				
				targetViewer = new TreeViewer(tree);
				TreeViewerEditor.create(targetViewer, new EditorActivationSupport(targetViewer), 40);
				TreeViewerColumn targetColumn = new TreeViewerColumn(targetViewer, mRootElement);
				TreeViewerColumn changeColumn = new TreeViewerColumn(targetViewer, col2);
				TreeViewerColumn columnSource = new TreeViewerColumn(targetViewer, col3);
				
				targetViewer.setContentProvider(new FieldTreeContentProvider(ReschemaEditor.this));
				targetColumn.setEditingSupport(new TargetFieldNameEditingSupport(ReschemaEditor.this, targetViewer));
				targetColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new FieldStyledLabelProvider(ReschemaEditor.this)));
				changeColumn.setLabelProvider(new ChangeDescriptionLabelProvider(ReschemaEditor.this));
				changeColumn.setEditingSupport(new FieldTypeEditingSupport(ReschemaEditor.this, targetViewer));
				
				setupDragDrop();

				columnSource.setLabelProvider(new NodeLabelProvider(ReschemaEditor.this));
				columnSource.setEditingSupport(new SourceFieldEditingSupport(ReschemaEditor.this, targetViewer));
				
				targetViewer.setAutoExpandLevel(1);
				
				// Each selection change refreshes the toolbar and opens the selected node's target
				// collection, which also switches browseMode to target browsing.
				targetViewer.addSelectionChangedListener(e -> {
					updateTargetToolbar(e.getStructuredSelection());
					openSelectedTarget();
				});

				tree.addKeyListener(new TargetEscapeKeyListener(ReschemaEditor.this, tree));
				
				if (Platform.isLinux() || Platform.isWindows()) {
					tree.addListener(SWT.MouseDown, e -> {
						Point p = new Point(e.x, e.y);
						TreeItem item = tree.getItem(p);
						if (item == null) {
							tree.deselectAll();
							updateTargetToolbar(new StructuredSelection());
						}
					});
					
					updateTargetToolbar(new StructuredSelection());
				}
			}
			
			// The context menu is built on the tree's wrapper so it is disposed with it.
			targetViewer.getTree().setMenu(buildTargetMenu(comp));
			targetViewer.getTree().addFocusListener(new TargetFocusListener(ReschemaEditor.this));
		}
	}
	
	/**
	 * Builds the context menu shown when a target item is right-clicked.
	 */
	private Menu buildTargetMenu(Composite treeWrapper) {
		Menu targetMenu = new Menu(treeWrapper.getShell(), SWT.POP_UP);
		
		treeWrapper.addDisposeListener(e -> {
			targetMenu.dispose();
		});
		
		// These locals shadow the toolbar fields of the same names: the menu has its own items,
		// all handed to ContextMenuShownListener at the end.
		AcceleratorMenuItem changeSourceItem;
		AcceleratorMenuItem changeTypeItem;
		AcceleratorMenuItem addFieldItem;
		AcceleratorMenuItem renameFieldItem;
		AcceleratorMenuItem deleteFieldItem;
		AcceleratorMenuItem flattenItem;
		AcceleratorMenuItem relateItem;
		AcceleratorMenuItem extractItem;
		AcceleratorMenuItem moveUpItem;
		AcceleratorMenuItem moveDownItem;
		AcceleratorMenuItem moveToParentItem;
		AcceleratorMenuItem embedItem;
		AcceleratorMenuItem unwindItem;
		
		changeSourceItem = new AcceleratorMenuItem(targetMenu, SWT.NONE);
		changeSourceItem.setImage(ImageRegistry.get(IconName.ChangeSource));
		changeSourceItem.setText("Change source");
		changeSourceItem.addSelectionListener(new ChangeFieldSourceListener(ReschemaEditor.this));

		changeTypeItem = new AcceleratorMenuItem(targetMenu, SWT.NONE);
		changeTypeItem.setImage(ImageRegistry.get(IconName.ChangeType));
		changeTypeItem.setText("Change type");
		changeTypeItem.addSelectionListener(new ChangeFieldTypeListener(ReschemaEditor.this));
		
		addFieldItem = new AcceleratorMenuItem(targetMenu, SWT.NONE);
		addFieldItem.setImage(ImageRegistry.get(IconName.FieldAdd));
		addFieldItem.setText("Add new field");
		addFieldItem.addSelectionListener(new AddSelectionListener(ReschemaEditor.this));

		renameFieldItem = new AcceleratorMenuItem(targetMenu, SWT.NONE);
		renameFieldItem.setText("Rename selected field");
		renameFieldItem.setImage(ImageRegistry.get(IconName.FieldEdit));
		renameFieldItem.addSelectionListener(new RenameFieldListener(ReschemaEditor.this));

		deleteFieldItem = new AcceleratorMenuItem(targetMenu, SWT.NONE);
		deleteFieldItem.setText("Delete selected field");
		deleteFieldItem.setImage(ImageRegistry.get(IconName.FieldRemove));
		deleteFieldItem.addSelectionListener(new CollapseActionListener(ReschemaEditor.this));

		flattenItem = new AcceleratorMenuItem(targetMenu, SWT.NONE);
		flattenItem.setText("Flatten selected object/array");
		flattenItem.setImage(ImageRegistry.get(IconName.Flatten));
		flattenItem.addSelectionListener(new FlattenFieldListener(ReschemaEditor.this));

		relateItem = new AcceleratorMenuItem(targetMenu, SWT.NONE);
		relateItem.setText("Relate selected collection with another");
		relateItem.setImage(ImageRegistry.get(IconName.LinkBlue));
		relateItem.addSelectionListener(new RelateCollectionsListener(ReschemaEditor.this));

		extractItem = new AcceleratorMenuItem(targetMenu, SWT.NONE);
		extractItem.setText("Extract selected field to a different collection");
		extractItem.setImage(ImageRegistry.get(IconName.Extract));
		extractItem.addSelectionListener(new ExtractCollectionAltListener(ReschemaEditor.this));

		unwindItem = new AcceleratorMenuItem(targetMenu, SWT.NONE);
		unwindItem.setText("Unwind selected array/object");
		unwindItem.setImage(ImageRegistry.get(IconName.Unwind));
		unwindItem.addSelectionListener(new UnwindFieldListener(ReschemaEditor.this));
				
		// 隔离符
		new MenuItem(targetMenu, SWT.SEPARATOR);
		
		moveUpItem = new AcceleratorMenuItem(targetMenu, SWT.NONE);
		moveUpItem.setText("Move selected field up");
		moveUpItem.setImage(ImageRegistry.get(IconName.MoveUp));
		moveUpItem.addSelectionListener(new MoveFieldUpListener(ReschemaEditor.this));

		moveDownItem = new AcceleratorMenuItem(targetMenu, SWT.NONE);
		moveDownItem.setText("Move selected field down");
		moveDownItem.setImage(ImageRegistry.get(IconName.MoveDown));
		moveDownItem.addSelectionListener(new ToolbarSelectionListener(ReschemaEditor.this));
		
		moveToParentItem = new AcceleratorMenuItem(targetMenu, SWT.NONE);
		moveToParentItem.setText("Move selected field to parent");
		moveToParentItem.setImage(ImageRegistry.get(IconName.PrevPage));
		moveToParentItem.addSelectionListener(new MoveToParentListener(ReschemaEditor.this));

		embedItem = new AcceleratorMenuItem(targetMenu, SWT.NONE);
		embedItem.setText("Embed selected field");
		embedItem.setImage(ImageRegistry.get(IconName.NextPage));
		embedItem.addSelectionListener(new EmbedIntoPreviousListener(ReschemaEditor.this));
		
		// 隔离符
		new MenuItem(targetMenu, SWT.SEPARATOR);
		
		AcceleratorMenuItem undoItem = new AcceleratorMenuItem(targetMenu, SWT.NONE);
		undoItem.setText("Undo");
		undoItem.setImage(ImageRegistry.get(IconName.Undo));
		undoItem.addSelectionListener(new UndoListener(ReschemaEditor.this));

		AcceleratorMenuItem redoItem = new AcceleratorMenuItem(targetMenu, SWT.NONE);
		redoItem.setText("Redo");
		redoItem.setImage(ImageRegistry.get(IconName.Redo));
		redoItem.addSelectionListener(new RefreshSelectionListener(ReschemaEditor.this));
		
		targetMenu.addMenuListener(new ContextMenuShownListener(ReschemaEditor.this, changeSourceItem, changeTypeItem,
				addFieldItem, renameFieldItem, deleteFieldItem, flattenItem, relateItem, extractItem, moveUpItem,
				moveDownItem, moveToParentItem, embedItem, unwindItem, undoItem, redoItem));
		
		return targetMenu;
	}
	
	final void updateSourceToolbar() {
		ITreeSelection selected = sourceViewer.getStructuredSelection();
		// Nothing selected enables only 'Add custom field', which then adds at the root. Several
		// selected: add and rename off, delete on only if every selected path is in
		// customFieldKeys. One selected: all off when locked; otherwise add only for a DocObject,
		// and rename and delete only for a custom key.
		if (selected.isEmpty()) {
			addTargetFieldItem.setEnabled(true);
			renameCustomItem.setEnabled(false);
			deleteCustomItem.setEnabled(false);
		} else if (selected.size() > 1) {
			addTargetFieldItem.setEnabled(false);
			renameCustomItem.setEnabled(false);
			
			boolean canDelete = true;
			for (Iterator<?> iterator = selected.iterator(); iterator.hasNext();) {
				DocNode node = (DocNode) iterator.next();
				if (!customFieldKeys.contains(node.getPath())) {
					canDelete = false;
					break;
				}
			}
			
			deleteCustomItem.setEnabled(canDelete);
		} else {
			if (locked) {
				addTargetFieldItem.setEnabled(false);
				renameCustomItem.setEnabled(false);
				deleteCustomItem.setEnabled(false);
			} else {
				DocNode field = (DocNode)selected.getFirstElement();

				addTargetFieldItem.setEnabled(field instanceof DocObject);
				
				if (customFieldKeys.contains(field.getPath())) {
					renameCustomItem.setEnabled(true);
					deleteCustomItem.setEnabled(true);
				} else {
					renameCustomItem.setEnabled(false);
					deleteCustomItem.setEnabled(false);
				}
			}
		}
	}
	
	final void updateTargetToolbar(IStructuredSelection selection) {
		// An empty selection disables every field action; undo and redo are handled separately by
		// updateUndoButtons.
		if (selection.isEmpty()) {
			changeSourceItem.setEnabled(false);
			changeTypeItem.setEnabled(false);
			addFieldItem.setEnabled(false);
			renameFieldItem.setEnabled(false);
			deleteFieldItem.setEnabled(false);
			flattenItem.setEnabled(false);
			relateItem.setEnabled(false);
			extractItem.setEnabled(false);
			moveUpItem.setEnabled(false);
			moveDownItem.setEnabled(false);
			moveToParentItem.setEnabled(false);
			embedItem.setEnabled(false);
			unwindItem.setEnabled(false);
		} else {
			if (selection.size() > 1) {
				// For several nodes, any FieldGroup or any node with a different parent marks the
				// selection mixed and disables everything. Otherwise only delete and the moves
				// apply: up needs the smallest index above 0, down needs the largest below the
				// last position. Example: four siblings with indices 1 and 3 selected enables up
				// but not down.
				boolean mixed = false;
				DataNode parent = null;
				int minIndex = -1;
				int maxIndex = -1;
				for (Object obj : selection.toList()) {
					if (obj instanceof FieldGroup) {
						mixed = true;
						break;
					}
					
					DataNode node = (DataNode)obj;
					if (parent == null)
						parent = node.getParentNode();
					else if (node.getParentNode() != parent) {
						mixed = true;
						break;
					}
					
					int index = node.getParentNode().getFields().indexOf(node);
					if (minIndex == -1) {
						minIndex = index;
						maxIndex = index;
					} else if (index < minIndex) 
						minIndex = index;
					else if (index > maxIndex)
						maxIndex = index;	
				}
				
				if (mixed) {
					changeSourceItem.setEnabled(false);
					changeTypeItem.setEnabled(false);
					addFieldItem.setEnabled(false);
					renameFieldItem.setEnabled(false);
					deleteFieldItem.setEnabled(false);
					flattenItem.setEnabled(false);
					relateItem.setEnabled(false);
					extractItem.setEnabled(false);
					moveUpItem.setEnabled(false);
					moveDownItem.setEnabled(false);
					moveToParentItem.setEnabled(false);
					embedItem.setEnabled(false);
					unwindItem.setEnabled(false);
				} else {
					changeSourceItem.setEnabled(false);
					changeTypeItem.setEnabled(false);
					addFieldItem.setEnabled(false);
					renameFieldItem.setEnabled(false);
					deleteFieldItem.setEnabled(true);
					flattenItem.setEnabled(false);
					relateItem.setEnabled(false);
					extractItem.setEnabled(false);
					moveUpItem.setEnabled(minIndex > 0);
					moveDownItem.setEnabled(maxIndex < parent.getFields().size() - 1);
					moveToParentItem.setEnabled(false);
					embedItem.setEnabled(false);
					unwindItem.setEnabled(false);
				}
				
				unwindItem.setEnabled(false);
			} else {
				// Single selection. siblings stays empty for a node without a parent, so indexOf
				// returns -1 and both moves stay disabled.
				DataNode field = (DataNode)selection.getFirstElement();
				
				DataNode parent = field.getParentNode();
				List<FieldNode> siblings = new ArrayList<>();
				if (parent != null)
					siblings = parent.getFields();

				// A target collection root allows adding a field, deleting the collection and,
				// with more than one target, relating it.
				if (field instanceof FieldGroup) {
					changeSourceItem.setEnabled(false);
					changeTypeItem.setEnabled(false);
					addFieldItem.setEnabled(true);
					renameFieldItem.setEnabled(false);
					deleteFieldItem.setEnabled(true);
					flattenItem.setEnabled(false);
					relateItem.setEnabled(targets.size() > 1);
					extractItem.setEnabled(false);
					
					moveUpItem.setEnabled(false);
					moveDownItem.setEnabled(false);
					moveToParentItem.setEnabled(false);
					embedItem.setEnabled(false);
					unwindItem.setEnabled(false);
				} else if (field.getName().equals("_id")) {
					changeSourceItem.setEnabled(false);
					changeTypeItem.setEnabled(false);
					addFieldItem.setEnabled(true);
					renameFieldItem.setEnabled(false);
					deleteFieldItem.setEnabled(false);
					flattenItem.setEnabled(false);
					relateItem.setEnabled(targets.size() > 1);
					extractItem.setEnabled(false);
					
					moveUpItem.setEnabled(false);
					moveDownItem.setEnabled(false);
					moveToParentItem.setEnabled(false);
					embedItem.setEnabled(false);
					unwindItem.setEnabled(false);
				} else {
					// For an ExpressionNode a locked expression disables source, type, flatten,
					// extract, unwind, move-to-parent, embed and relate; move-to-parent also needs
					// a parent below group level and embed a previous sibling. Other nodes can be
					// unwound only when array or container.
					if (field instanceof ExpressionNode) {
						ExpressionNode expr = (ExpressionNode)field;
						
						changeSourceItem.setEnabled(!expr.isLocked());
						changeTypeItem.setEnabled(!expr.isLocked() && !Strings.isNullOrEmpty(field.getSourcePath()));
						flattenItem.setEnabled(!expr.isLocked() && expr.isContainer());
						extractItem.setEnabled(!expr.isLocked());
						unwindItem.setEnabled(!expr.isLocked());
						
						
						moveToParentItem.setEnabled(!expr.isLocked() && !(field.getParentNode() instanceof FieldGroup));
						embedItem.setEnabled(!expr.isLocked() && siblings.indexOf(field) > 0);
						relateItem.setEnabled(!expr.isLocked() && targets.size() > 1);
					} else {
						changeSourceItem.setEnabled(false);
						changeTypeItem.setEnabled(false);
						flattenItem.setEnabled(false);
						extractItem.setEnabled(false);
						unwindItem.setEnabled(field.isArray() || field.isContainer());
						
						moveToParentItem.setEnabled(!(field.getParentNode() instanceof FieldGroup));
						embedItem.setEnabled(false);
						relateItem.setEnabled(targets.size() > 1);
					}
					
					// Common to non-root fields: rename needs a parent that is not an array,
					// because array children are named by position.
					addFieldItem.setEnabled(true);
					renameFieldItem.setEnabled(parent != null && !parent.isArray());
					deleteFieldItem.setEnabled(true);
					moveUpItem.setEnabled(siblings.indexOf(field) > 0);
					moveDownItem.setEnabled(siblings.indexOf(field) < siblings.size() - 1);
				}
			}
		}
	}

	private void setSource(CollectionSource source, ScanSettings configuration) {
		// The old source, settings and connection are kept so Cancel in the confirmation can
		// restore them. The connection is reloaded only when none is held or the connection id
		// changed.
		UUID oldConnectionId = unitModel.getSource().getConnectionId();
		SourceItem oldSource = unitModel.getSource();
		ScanSettings oldConfiguration = unitModel.getScanSettings();
		OpenConnection oldConnection = sourceConnection;
		unitModel.setSource(source);
		unitModel.setScanSettings(configuration);
		
		refreshChangeSource();
		
		if (sourceConnection == null || !oldConnectionId.equals(source.getConnectionId())) {
			sourceConnection = AppWindow.getInstance().getConnectionManager().loadConnection(source.getConnectionId(), false);
		}
		
		if (sourceConnection == null) {
			DialogUtils.showError(getShell(), "Failed to connect", "Failed to connect to the selected source.");
		} else {
			boolean keepTargets = false;
			
			// The keep-targets question appears only when targets exist: Yes keeps them, No clears
			// them, and Cancel (null) restores the previous source and stops. With no targets the
			// new source is scanned without asking.
			if (!unitModel.getCollections().isEmpty()) {
				Boolean confirm = DialogUtils.confirmYesNoCancel(getShell(), "New source", "The reschema source has changed. Would you " + 
						"like to keep the current target configuration?");
				
				// ["Cancel" was selected]
				if (confirm == null) {
					unitModel.setSource(oldSource);
					unitModel.setScanSettings(oldConfiguration);
					sourceConnection = oldConnection;
					refreshChangeSource();
					return;
				}
				
				keepTargets = confirm;
			}
			
			switchSource(source, configuration, keepTargets);
		}
		
		// Runs after a successful switch and after a failed connection alike.
		showOwnerPanel();
	}
	
	public void rescan(SourceItem source, ScanSettings configuration) {
		// A rescan keeps the current targets and only refreshes the source schema.
		switchSource(source, configuration, true);
	}
	
	/**
	 * Scans the given source. 
	 * 
	 * @param source the new source
	 * @param keepTargets if set to true, previous mappings will be retained 
	 * before starting the scan, and any added fields will continue to be
	 * displayed. Pass <tt>false</tt> to clear all existing configuration.
	 */
	public void switchSource(SourceItem source, ScanSettings configuration, boolean keepTargets) {
		ChangeMode scanMode = configuration.getScanMode();
		int limit = configuration.getNumDocsToScan();
		
		// The scanning page is shown first. Without a connection the method only returns to the
		// tree page, so no scan runs.
		stackLayout.topControl = scanningPage;
		stackHost.layout();
		scanSpinner.startAnimation();
		
		long startTime = System.currentTimeMillis();
		if (sourceConnection != null) {
			
			// Dropping targets clears the log, targets, the model's collections and change
			// descriptions, and the tabs, then flushes and refreshes at once so the empty state
			// shows during the scan.
			if (!keepTargets) {
				clearLog();
				
				targets.clear();
				unitModel.getChangeDescriptions().clear();
				unitModel.getCollections().clear();
				
				for (SourceEditorTab widget : targetSections.values())
					widget.dispose();
				
				targetSections.clear();
				
				flushLog();
				refreshTargets();
			}
			
			// Adding custom fields is disabled while the scan runs and enabled again on success.
			addTargetFieldItem.setEnabled(false);
			scanExecutor.run(source.createScan(sourceConnection, scanMode, limit), (result, schemaField, fieldCount) -> {
				RootNode doc = (RootNode) result;
				if (sourceDocument != null) {
					Set<DocNode> currentDocs = new HashSet<>(sourceDocument.getChildren());
					Sets.difference(new HashSet<>(doc.getChildren()), currentDocs);
				}
				
				// Built in the scan callback before the hop to the display thread: breadth-first
				// over the new schema, each node's path maps to its type weights from
				// SqlColumnMapping.getWeightedTypes, descending into containers. setFieldSource
				// and changeFieldType later read this map by path.
				Map<String, Map<FieldType, Double>> weights = new HashMap<>();
				Deque<DocNode> queue = new ArrayDeque<>(doc.getChildren());

				while (!queue.isEmpty()) {
					DocNode child = queue.pop();
					
					Map<FieldType, Double> inner = new HashMap<>();
					for (Entry<FieldType, Double> entry : (List<Entry<FieldType, Double>>) SqlColumnMapping.getWeightedTypes(child))
						inner.put(entry.getKey(), entry.getValue());
					
					weights.put(child.getPath(), inner);
					if (child.isContainer())
						queue.addAll(child.getChildren());
				}
				
				SwtUtils.runOnDisplay(() -> {
					// The editor may have been disposed during the scan; the result is then
					// dropped.
					if (SwtUtils.isDisposed(this))
						return;
					
					sourceDocument = doc;
					unitModel.setSchema(sourceDocument);
					unitModel.setFieldTypes(weights);
					sourceViewer.setInput(sourceDocument.getChildren().toArray(new DocNode[0]));
					sourceViewer.getTree().redraw();

					// The undo history is cleared and reseeded with the current targets, so undo
					// cannot step back past a scan.
					undoHistory.clear();
					pushTargets();
					
					addTargetFieldItem.setEnabled(true);

					// Example: a scan finishing in 300 ms sleeps 700 ms; one taking 1200 ms does
					// not sleep. The sleep happens inside the display-thread task.
					long elapsedTime = System.currentTimeMillis() - startTime;
					
					// Keep the scanning animation visible for at least one second
					if (elapsedTime < 1000) {
						try {
							Thread.sleep(1000 - elapsedTime);
						} catch (InterruptedException e) {
							// empty
						}
					}
					
					scanSpinner.stop();
					stopSpinner.stop();
					stackLayout.topControl = treePage;
					stackHost.layout();
					
					addTargetItem.setEnabled(true);
					onChange.run();
					
					// A new ChangeDescriptions is created for the new source. It starts with no
					// collections, so kept targets need their tabs and changes registered again
					// below.
					changeDescription.stop();
					changeDescription = new ChangeDescriptions(sourceConnection, source, text -> {
						SwtUtils.runOnDisplay(() -> appendLog(text));
					});
					changeDescription.start();
					
					// With kept targets the old tabs are disposed and recreated so the new worker
					// gets each collection and change; without them the lists were cleared earlier
					// and nothing is re-added.
					if (keepTargets) {
						for (SourceEditorTab widget : targetSections.values())
							widget.dispose();
						
						targetSections.clear();
						for (CollectionRef ref : unitModel.getCollections())
							addTargetSection(ref);
						
						for (ChangeDescription change : unitModel.getChangeDescriptions())
							changeDescription.addChange(change);
					}
					
					// Listeners are registered on the new worker for whichever tabs now exist.
					refreshSectionFields();
									
					String text = "Your selected collection scan method detected " + doc.getChildCount() + 
							" fields. Missing fields can be found by changing the scan method, or added through the toolbar.";
					
					// The notification's action reselects this unit and reopens the scan-method
					// wizard; if the editor is gone it shows an information dialog instead.
					NotificationData notification = new NotificationData(NotificationType.SUCCESS, 
							 "Reschema unit #" + unitIdSupplier.get() + " - scan finished", text, "Change scan method", () -> {
						if (!isDisposed()) {
							onSelected.accept(this);
							
							ChangeTypeWizard w = new ChangeTypeWizard("Change scan method", false, true, true, unitModel.getScanSettings());
							PageContext pageContext = new PageContext(getShell(), w);
							int action = pageContext.open();
							if (action == 0) {
								unitModel.setScanSettings(w.getChangeSet());
								rescan(source, w.getChangeSet());
							}
						} else {
							DialogUtils.showInfo(AppWindow.getInstance().getShell(), "Unit not available", 
									"The selected unit has been closed and can no longer be accessed. To change the scan method " +
									" please open the unit once more and click the dropdown option next to 'Change/merge source'.");
						}					
					});
					
					NotificationManager.INSTANCE.show(notification);
				});
			}, new Consumer<Throwable>() {

				public void accept(Throwable e) {
					Logger.error("Failed to scan: ", e);
					
					// Failure path: the schema is cleared from the editor and the model, the tree
					// is emptied, the same one-second minimum applies, and adding targets is
					// disabled. The UI reset is wrapped so a runtime error there is logged and the
					// failure notification still appears.
					SwtUtils.runOnDisplay(() -> {
						try {
							sourceDocument = null;
							unitModel.setSchema(sourceDocument);
							sourceViewer.setInput(null);
							sourceViewer.refresh();
							refreshTargets();
							
							long elapsedTime = System.currentTimeMillis() - startTime;
							if (elapsedTime < 1000) {
								try {
									Thread.sleep(1000 - elapsedTime);
								} catch (InterruptedException ex) {

								}
							}
							
							scanSpinner.stop();
							stopSpinner.stop();
							stackLayout.topControl = treePage;
							stackHost.layout();
							
							refreshSectionFields();
							addTargetItem.setEnabled(false);
							onChange.run();	
						} catch (RuntimeException ex) {
							Logger.error("Error inside the handling of exception: ", ex);
						} 
						
						NotificationData data = new NotificationData(NotificationType.ERROR, "Reschema unit #" + unitIdSupplier.get() + 
								" - scan failed", e.getMessage(), "Change scan method", () -> {
							// The retry action does nothing once the editor is disposed.
							if (isDisposed())
								return;
							ChangeTypeWizard w = new ChangeTypeWizard("Change scan method", false, true, true, unitModel.getScanSettings());
							PageContext pageContext = new PageContext(getShell(), w);
							int action = pageContext.open();
							if (action == 0) {
								unitModel.setScanSettings(w.getChangeSet());
								rescan(source, w.getChangeSet());
							}
						});
						
						NotificationManager.INSTANCE.show(data);
					});
				}
				
			});
		} else {
			// Without a connection the spinner stops and the tree page returns, leaving the schema
			// as it was.
			scanSpinner.stop();
			stackLayout.topControl = treePage;
			stackHost.layout();
		}
	}

	final void renameField(FieldNode field, String newName){
		// Renaming to the same name does nothing, and a name already used by a sibling is refused.
		// Otherwise setFieldName applies it, the collection is re-registered and an undo snapshot
		// pushed.
		if(!field.getName().equals(newName)){

			if(field.getParentNode().getFields().stream().anyMatch(d -> d.getName().equals(newName))){
				DialogUtils.showError(getShell(),"Rename", "Cannot rename field to '" + newName + "' because a field with that name already exists.");
				return;
			}

			CollectionRef ref = field.getCollectionRef();
			field.setFieldName(newName);
			addCollectionAndRefresh(ref,true);
			refreshTargets();
		}
	}

	final void moveFields(List<Pair<FieldNode, Integer>> pairs) {
		// ref ends up as the collection of the last moved field. An out-of-range index returns at
		// once, skipping the refresh and undo push for the whole call.
		CollectionRef ref = null;
		
		for (Pair<FieldNode, Integer> pair : pairs) {
			FieldNode node = pair.getFirst();
			int newIndex = pair.getSecond();
			
			if (newIndex < 0 || newIndex >= node.getParentNode().getFields().size())
				return;
			
			DataNode parent = node.getParentNode();
			ref = parent.getCollectionRef();
			
			// Remove, then insert: with [a, b, c], moving c to 1 gives [a, b] and then [a, c, b].
			// Array parents are renumbered afterwards.
			parent.remove(node);
			parent.insertAt(node, newIndex);
			
			if (parent.isArray()) {
				int i = 0;
				for (FieldNode child : parent.getFields()) {
					child.setName(String.valueOf(i));
					i++;
				}
			}
		}

		addCollectionAndRefresh(ref, true);
		refreshTargets();
	}
	
	/**
	 * Adds a new field to the given target, either copied from a source
	 * section or created empty.
	 * 
	 * @param targetName
	 * @param type
	 * @param originalSource
	 * @param target
	 */
	private void addField(String targetName, FieldType type, DocNode originalSource, DataNode target) {
		// With a source section the field is built by addFromDocument from the scan weights;
		// without one an empty ExpressionNode is created, flagged as array for ARRAY. The dialog's
		// name and type are then applied in either case.
		CollectionRef targetRef = target.getCollectionRef();
		
		ExpressionNode newField;
		if (originalSource != null) {
			newField = target.addFromDocument(unitModel.getFieldTypes(), originalSource);
		} else {
			newField = new ExpressionNode(targetName);
			if (type == FieldType.ARRAY)
				newField.setArray(true);
			
			target.add(newField);
		}
		
		newField.setName(targetName);
		newField.setType(type);
		
		// In an array target the name just set is replaced by the child's position.
		if (target.isArray()) {
			int i = 0;
			for (FieldNode child : target.getFields()) {
				child.setName(String.valueOf(i));
				i++;
			}
		}

		addCollectionAndRefresh(targetRef, true);
		refreshTargets();
		
		// Focus, expansion and selection move to the new field so it can be worked on next.
		targetViewer.getTree().setFocus();
		targetViewer.setExpandedState(newField, true);
		targetViewer.setSelection(new StructuredSelection(newField));
	}
	
	/**
	 * Removes the given target collection.
	 * 
	 * @param candidate
	 */
	private void removeTarget(FieldGroup candidate) {
		CollectionRef targetRef = candidate.getCollectionRef();
		
		// The tab and the map entry are removed first and the model updated; all change
		// registrations are then cleared and re-added from the model, the log is cleared and a new
		// undo snapshot pushed.
		removeTargetSection(targetRef);
		targets.remove(targetRef);
		unitModel.setTargetMap(targets);
		
		changeDescription.clearChanges();
		for (ChangeDescription change : unitModel.getChangeDescriptions())
			changeDescription.addChange(change);
		
		clearLog();

		refreshSectionFields();
		pushTargets();
		
		refreshTargets();
		onChange.run();
	}
	
	/**
	 * Performs deletion of selected fields.
	 * 
	 * @param nodes
	 */
	private void deleteFields(List<FieldNode> nodes) {
		CollectionRef ref = null;
		
		for (FieldNode node : nodes) {
			// Only a field whose full path is '_id', the top-level one, is refused; the check
			// returns from the whole call.
			if (node.getPath().equals("_id")) {
				DialogUtils.showError(getShell(), "Delete", "Cannot delete field '_id'.");
				return;
			}

			DataNode parent = node.getParentNode();
			ref = node.getCollectionRef();
			
			parent.remove(node);	
			
			if (parent.isArray()) {
				int i = 0;
				for (FieldNode child : parent.getFields()) {
					child.setName(String.valueOf(i));
					i++;
				}
			}
		}
		
		addCollectionAndRefresh(ref, true);
		refreshTargets();
		
		onChange.run();
	}
	
	/**
	 * Embeds a field into another JSON field.
	 * 
	 * @param field the field selected by the user
	 * @param delta an integer indicating whether the field should be embedded into
	 * one before it, or into one after it. Set to -1 to embed into the field 
	 * before it; set to 1 to embed into the field after it.
	 */
	private void embedField(FieldNode field, int delta) {
		// A top-level '_id' cannot be embedded. delta picks the destination sibling: -1 the
		// previous one, 1 the next one.
		if (field.getPath().equals("_id")) {
			DialogUtils.showError(getShell(), "Embed", "Cannot embed field '_id'");
			return;
		}
		
		CollectionRef ref = field.getCollectionRef();
		
		DataNode parent = field.getParentNode();
		if (parent != null) {
			List<FieldNode> siblings = new ArrayList<>(parent.getFields());
			
			FieldNode embedded = siblings.get(siblings.indexOf(field) + delta);
			// The destination cannot be '_id' or a foreign key. An ExpressionNode destination
			// becomes a container: ARRAY with an empty BsonArray default when it is an array,
			// otherwise OBJECT with an empty BasicBSONObject default.
			if (embedded.getPath().equals("_id")) {
				DialogUtils.showError(getShell(), "Embed", "Cannot embed fields in '_id'");
				return;
			} else if (embedded instanceof ForeignKeyNode) {
				DialogUtils.showError(getShell(), "Embed", "Cannot embed fields in foreign keys");
				return;
			} else if (embedded instanceof ExpressionNode) {
				ExpressionNode expr = (ExpressionNode)embedded;
				
				if (embedded.isArray()) {
					expr.setType(FieldType.ARRAY);
					expr.setDefaultValue(new BsonArray());
				} else {
					expr.setType(FieldType.OBJECT);
					expr.setDefaultValue(new BasicBSONObject());	
				}
			}
		
			// After the move, the old parent and the destination are each renumbered if they are
			// arrays, so a field embedded into an array takes its position as its name.
			parent.remove(field);
			embedded.add(field);
			
			if (parent.isArray()) {
				int i = 0;
				for (FieldNode child : parent.getFields()) {
					child.setName(String.valueOf(i));
					i++;
				}
			}
			
			if (embedded.isArray()) {
				int i = 0;
				for (FieldNode child : embedded.getFields()) {
					child.setName(String.valueOf(i));
					i++;
				}
			}
			
			addCollectionAndRefresh(ref, true);
			refreshTargets();
			onChange.run();
		}
	}
	
	private void moveIntoParent(ExpressionNode field, int delta) {
		CollectionRef ref = field.getCollectionRef();
		
		DataNode parent = field.getParentNode();
		if (parent != null) {
			DataNode grandParent = parent.getParentNode();
			parent.remove(field);
			
			// Inserts relative to the former parent's index. Example: grandparent [x, addr, y]
			// with delta 1 puts the field at index 2, giving [x, addr, field, y].
			grandParent.insertAt(field, grandParent.getFields().indexOf(parent) + delta);
			
			if (parent.isArray()) {
				int i = 0;
				for (FieldNode child : parent.getFields()) {
					child.setName(String.valueOf(i));
					i++;
				}
			}
			
			if (grandParent.isArray()) {
				int i = 0;
				for (FieldNode child : grandParent.getFields()) {
					child.setName(String.valueOf(i));
					i++;
				}
			}
		}
		
		addCollectionAndRefresh(ref, true);
		refreshTargets();
		onChange.run();	
	}
	
	/**
	 * Moves the sub-fields of the provided JSON field one level up, merging
	 * them to their parent level.
	 * 
	 * @param field
	 */
	private void flattenField(ExpressionNode field) {
		CollectionRef ref = field.getCollectionRef();
		DataNode parent = field.getParentNode();
		
		// Any child name of the field that already exists among the parent's fields aborts the
		// flatten, including a child named like the field itself.
		for (FieldNode node : parent.getFields()) {
			for (FieldNode subNode : field.getFields()) {
				if (node.getName().equals(subNode.getName())) {
					DialogUtils.showError(AppWindow.getInstance().getShell(), 
							"Flatten", "Flattening this field would create a name clash, so the operation was aborted.");
					return;
				}
			}
		}
		
		// Children take the field's former position, in order. Example: [a, addr, z] with addr
		// holding city and zip becomes [a, city, zip, z].
		int index = parent.getFields().indexOf(field);
		parent.remove(field);
		
		for (FieldNode child : field.getFields()) {
			parent.insertAt(child, index);
			index++;
		}
		
		if (parent.isArray()) {
			int i = 0;
			for (FieldNode child : parent.getFields()) {
				child.setName(String.valueOf(i));
				i++;
			}
		}
		
		addCollectionAndRefresh(ref, true);
		refreshTargets();
	}
	
	private void addCollectionAndRefresh(CollectionRef ref, boolean push) {
		// Replaces this collection's registrations with its group's current change descriptions;
		// targets must contain ref. push decides the undo snapshot, so multi-collection edits pass
		// false on all but the last call.
		changeDescription.clearCollectionChanges(ref);
		
		for (ChangeDescription change : targets.get(ref).getChangeDescriptions())
			changeDescription.addChange(change);
		
		if (push)
			pushTargets();

		refreshSectionFields();
		refreshTargets();
		onChange.run();
		
		// In debug mode the DEBUG tab lists each target's display path followed by its change
		// descriptions, one per line, with a blank line between targets.
		StringBuilder text = new StringBuilder();
		for (Entry<CollectionRef, FieldGroup> entry : targets.entrySet()) {
			text.append(entry.getKey().getDisplayPath() + ":\n");
			text.append(entry.getValue().getChangeDescriptions().stream()
					.map(c -> c.getDescription())
					.collect(Collectors.joining("\n")));
			text.append("\n\n");
		}

		if (AppInfo.isDebugMode())
			debugText.setText(text.toString());
	}
	
	final void pushTargets() {
		// Snapshot in target order (LinkedHashMap), built from each key's copy() and each group's
		// toFieldMap(); it runs after edits, on load and after each scan.
		Map fieldMap = new LinkedHashMap<>();
		for (Entry<CollectionRef, FieldGroup> entry : targets.entrySet())
			fieldMap.put(entry.getKey().copy(), entry.getValue().toFieldMap());
		
		FieldMapHolder holder = new FieldMapHolder(fieldMap);
		undoHistory.push(holder);
	}
	
	public DataNode getSelectedNode() {
		DataNode node = null;
		// Returns the first selected node, or null for an empty selection.
		if (targetViewer.getStructuredSelection() != null) {
			node = (DataNode)targetViewer.getStructuredSelection().getFirstElement();
		}
		
		return node;
	}
	
	public List<DataNode> getSelectedNodes() {
		List<DataNode> nodes = new ArrayList<>();
		if (targetViewer.getStructuredSelection() != null) {
			for (DataNode node : (List<DataNode>)targetViewer.getStructuredSelection().toList())
				nodes.add(node);
		}
		
		return nodes;
	}
	
	/**
	 * Sets up drag-and-drop support for the target viewer.
	 */
	private void setupDragDrop() {
		// Fields are dragged and dropped within the target tree as moves, using a text transfer.
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };	

		targetViewer.addDragSupport(DND.DROP_MOVE, types, new DocumentDragSource(ReschemaEditor.this));
		targetViewer.addDropSupport(DND.DROP_MOVE, types, new TargetFieldDropAdapter(ReschemaEditor.this, targetViewer));
	}
	
	/**
	 * Creates the handler which restores the targets from an undo history
	 * state.
	 */
	private Consumer createReloadHandler() {
		// Restores a snapshot: a new targets map is built from it through copy() and toFieldMap(),
		// as in pushTargets, and written to the model. Tabs are diffed against it: tabs whose
		// collection is gone are removed, new collections get tabs, existing tabs stay.
		// Registrations are then rebuilt from the model; nothing is pushed here.
		return (Consumer<FieldMapHolder>) holder -> {
			clearLog();
			
			Map newTargets = new LinkedHashMap<>();
			for (Entry<?, ?> entry : ((Map<?, ?>) holder.getMap()).entrySet())
				newTargets.put(((CollectionRef) entry.getKey()).copy(), ((FieldGroup) entry.getValue()).toFieldMap());
			
			// 1. 设置为之前的 targets
			unitModel.setTargetMap(newTargets);
			targets = newTargets;
			
			Set<CollectionRef> toRemove = new HashSet<>(targetSections.keySet());
			toRemove.removeAll(targets.keySet());
			
			Set<CollectionRef> toAdd = new HashSet<>(targets.keySet());
			toAdd.removeAll(targetSections.keySet());
			
			for (CollectionRef ref : toRemove)
				removeTargetSection(ref);
			
			for (CollectionRef ref : toAdd)
				addTargetSection(ref);
			
			changeDescription.clearChanges();
			// 2.重新注册所有的操作信息	
			for (ChangeDescription description : unitModel.getChangeDescriptions())
				changeDescription.addChange(description);
			
			refreshTargets();
			refreshSectionFields();
			
			updateUndoButtons();
		};

	}
	
	private void updateUndoButtons() {
		// Reflects the history's current state; the history calls it and each restore ends with
		// it.
		undoItem.setEnabled(undoHistory.canUndo());
		redoItem.setEnabled(undoHistory.canRedo());
	}

	/**
	 * Shows the current source in the merge source widget.
	 */
	public void refreshChangeSource() {
		// The parent is laid out again with all descendants because the source text can change
		// width.
		mergeSourceWidget.setContentPiece(unitModel.getSource());
		mergeSourceWidget.getParent().layout(true, true);
	}

}
