package t3.utils.export.sqlimport;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ComponentActionType;
import app.eldanex.gui.DragAndDropComposite;
import app.eldanex.gui.OpenTabsManager;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigBuilder;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDocumentWriter;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.FieldMaskingEditorDialog;
import convert.veltavio.SqlTableLookup;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.schema.TableSchema;
import app.task.AbstractTask;
import app.task.DocumentLoader;
import app.task.SqlImportTask;
import app.task.DisplayNames;
import app.schedule.ui.EditableTask;
import app.schedule.ui.JobKind;
import app.schedule.ui.LicenseDialogs;
import t3.tasks.ui.TaskToolbarBuilder;
import t3.tasks.editor.EditableTaskBuilder;
import t3.task.ui.TaskPanelHolder;
import app.schedule.ui.TaskType;
import app.schedule.ui.UnsavedChangesPrompt;
import app.utils.AppInfo;
import app.utils.CloseEvent;
import app.utils.Feature;
import app.utils.FutureUtils;
import app.utils.ModelListener;
import app.utils.NamedThread;
import app.utils.Refreshable;
import app.utils.SearchableTab;
import app.utils.FilterableTab;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionListener;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.SqlFeatureType;
import app.utils.document.ArrayCreationMode;
import t3.utils.export.ImportJob;
import t3.utils.export.InsertionMode;
import t3.utils.export.ContentPiece;
import t3.utils.export.targets.CollectionChoice;
import t3.utils.export.targets.TreeCollectionChoice;
import t3.utils.export.strategy.BadFieldStrategy;
import t3.utils.export.strategy.NullStrategy;
import t3.utils.export.connection.ExportMessages;
import t3.utils.export.importunit.ConnectionRef;
import t3.utils.export.importunit.SqlImportUnit;
import t3.utils.export.incremental.ExportRole;
import t3.utils.export.incremental.ExportTargetDialog;
import t3.utils.export.ui3.ConnectionPanel;
import t3.utils.export.ui3.DocumentPreview;
import t3.utils.export.ui3.TableSelector;
import app.utils.gui.ClosableTab;
import app.utils.gui.EditorActivationSupport;
import app.utils.gui.EnumComboBox;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.widgets.tabfolder.ConnectionTab;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.TabItemHolder;
import t3.utils.transfer.documents.readers.SqlDocumentReader;
import t3.utils.transfer.CancellableCallbacks;
import t3.utils.transfer.DocumentTransfer;
import t3.utils.transfer.pipeline.preview.PreviewSource;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionTreeNode;

public final class SqlImportTab2
		extends ConnectionTab
		implements TaskPanelHolder, 
					ModelListener, 
					SearchableTab, 
					Stateful, 
					ClosableTab, 
					Refreshable, 
					FilterableTab {


	// =======================================================================
	//						 MEMBER VARIABLES
	// =======================================================================

	/** True while transient data is loading, such as the schema */
	private boolean loading = false;
	
	/** Latest request ID for import column loading */
	private final AtomicInteger requestCounter = new AtomicInteger (0);
	
	final Map<String, Object> cache = new HashMap<>();
	

	// =======================================================================
	//						 GUI CONTROLS
	// =======================================================================

	/** Splits the settings area and the output preview */
	protected SplitPane  	sashForm;
	/**
	 * Wraps the tab item; renaming, closing and the task panel all reach the item through
	 * getTabItem.
	 */
	private TabItemHolder		tabHolder;
	
	/** Manages task execution and UI state */
	private EditableTask  		jobPanel;

	
	/** True if the tab has unsaved changes */
	private boolean			    unsavedChanges;
	
	/** Layout widgets */
	private Composite			settingsArea;
	/**
	 * Scrolls the settings area; updateScrollMinSize keeps its minimum size in step with
	 * settingsArea on every resize.
	 */
	private ScrolledComposite	scrollArea;
	private Composite			sourcePanel;
	private ConnectionPanel		sourceConnectionPicker;
	private TableSelector		sourceTablePicker;
	/**
	 * Column model from the last schema load that was accepted, merged with the stored field
	 * selection. While it is null, refreshFieldList writes an empty field list to the unit.
	 */
	private ColumnSnapshot	    schemaResult;

	
	/** The single SQL import unit edited in this tab */
	final SqlImportUnit    importUnit;

	
	/**
	 * Two named worker threads that run schema lookups; the dispose listener on the column table
	 * shuts them down.
	 */
	private final ListeningExecutorService executor;
	
	/** Reference to a preview display task so that we can cancel old pipelines */
	private CancellableCallbacks 	runningTask;


	/** Source SQL connection */
	SqlConnection  		  sqlConnection;	
	/**
	 * Checkbox table under columnViewer; it is also the widget that schema-load results are posted
	 * to with asyncExec.
	 */
	private Table             columnTable;
	/** Data viewer tied to the SQL table */
	CheckboxTableViewer		  columnViewer;
	/** MongoDB document preview */
	DocumentPreview   		  previewViewer;

	/** Target environment connection details */
	OpenConnection		targetConnection;
	/**
	 * Copies of the target database and collection that refresh uses. clearTarget empties them
	 * when the target connection notifies the listener, while the target stored in the unit stays
	 * as it was.
	 */
	private String   		  targetDatabase;
	private String   		  targetCollection;
	
	/** Displays destination environment as a text field */
	private DragAndDropComposite  targetSelector;
	/**
	 * Content shown inside targetSelector; it is set again each time the target changes.
	 */
	private ContentPiece targetSource;
	/**
	 * Registered on the current target connection by subscribeTarget; any event from that
	 * connection clears the copied target fields.
	 */
	private final ConnectionListener connectionListener =
			(conn) -> clearTarget();
	
	/** Displays the number of masked fields */
	Label               maskingStatusLabel;
	
	/** Displays the data masking editor dialog and handles its result */
	private FieldMaskingEditorDialog maskingEditor;

	
	/** Header shown while the output preview is collapsed */
	private Composite 	previewPanel;

	
	/** Job wrapping the single import unit of this tab */
	private ImportJob importBatch;
	
	
	private static final String TAB_ID = "SqlImportTab";
	
	
	
	// =======================================================================
	//			   						CONSTRUCTORS
	// =======================================================================
	public 
	static 
	SqlImportTab2 
	create(
		Composite      parent,
		ContainerTabItem  tabItem,
		OpenConnection    connection,
		String         database,
		String         collection)
	{
		// A new tab gets the control set on its tab item before finishInit runs, so the finishing
		// step sees the tab in place.
		SqlImportTab2 tab =
				buildNewTab(
					parent,
					tabItem,
					connection,
					database,
					collection);
		tabItem.setControl(tab);
		tab.finishInit();
		
		return tab;
	}
	
	
	
	/**
	 * Opens an existing job for editing; unlike create, the task's id, name and folder are passed
	 * on to the task panel.
	 */
	public 
	static 
	SqlImportTab2 
	openFromUnit(
			Composite      	parent,
			ContainerTabItem   tabItem,
			ImportJob        	importBatch,
			SqlImportTask       task)
	{
		SqlImportTab2 tab =
				buildFromUnit(
						parent,
						tabItem,
						importBatch,
						task);

		tabItem.setControl(tab);
		tab.finishInit();
		
		return tab;
	}

	
	
	private 
	static 
	SqlImportTab2 
	buildNewTab(
			Composite      parent,
			ContainerTabItem  tabItem,
			OpenConnection    connection,
			String         database,
			String         collection)
	{
		// A null connection leaves the target connection id null, so the constructor does not try
		// to open a target.
		SqlImportUnit unit = new SqlImportUnit();
		unit.setTarget(
				new ConnectionRef(
					connection != null? connection.getId() : null, 
					database, 
					collection,
					InsertionMode.OVERWRITE_EXISTING));
		
		// The job holds exactly this one unit; the constructor reads it back as index 0.
		ImportJob importBatch = new ImportJob(Collections.singletonList(unit));
		tabItem.setText("SQL Import");
		
		return 
			new SqlImportTab2(
					parent, 
					tabItem, 
					importBatch, 
					null, 
					true);
	}
	
	
	/**
	 * Passes bindTarget true, so the stored source and target connections are opened as soon as
	 * the widgets exist.
	 */
	private 
	static 
	SqlImportTab2 
	buildFromUnit(
			Composite      	parent,
			ContainerTabItem   tabItem,
			ImportJob        	importBatch,
			SqlImportTask       task)
	{
		return 
				new SqlImportTab2(
						parent, 
						tabItem, 
						importBatch, 
						task, 
						true);
	}	
		

	
	/**
	 * Opens the GUI for editing SQL import settings 
	 * @param bindTarget True to connect to the stored target connection
	 */
	private 
	SqlImportTab2(
			Composite       		parent, 
			ContainerTabItem 	tabItem, 
			ImportJob        	importBatch,
			SqlImportTask        task,
			boolean						bindTarget)	
	{
		super(parent, SWT.NONE, null);
		
		// Raised so that the markChanged calls made while the widgets and connections are set up
		// do not flag the tab as dirty; it is cleared again at the end.
		loading = true;
		

		this.importBatch = importBatch;
		// Only the first unit is edited, and the cast requires it to be a SqlImportUnit.
		importUnit = (SqlImportUnit) this.importBatch.getImportUnits().get(0);
		setTargetConnectionId(importUnit.getTargetConnectionId());
		
		tabHolder = new TabItemHolder(tabItem);
		// Keeps the task panel's shell in step with the shell of whatever control the tab item
		// shows now. jobPanel is assigned later in buildLayout, but the listener only fires on a
		// tab change.
		tabItem.addTabChangeListener((prev, curr) -> jobPanel.setShell(curr.getControl().getShell()));
		
		executor = 
			MoreExecutors.listeningDecorator(
					Executors.newFixedThreadPool(2, NamedThread.factory("SqlToMongoDocumentConverter")));
		
		// Builds every widget and the task panel; the steps below rely on sourcePanel,
		// targetSelector and maskingStatusLabel existing.
		buildLayout(task);
		
		// Restored tabs pass bindTarget false and reopen the source quietly once visible.
		if(bindTarget) {
			// Non-quiet: shows an error dialog if the stored source connection is not known to the
			// connection manager.
			loadSqlConnection(false);
		}
		
		UUID targetConnectionId = importUnit.getTargetConnectionId();
		// The callback raises loading around applyTarget so that re-applying the stored target
		// does not count as a user change.
		if(bindTarget && targetConnectionId != null) {
			openConnection(
					targetConnectionId,
					(Consumer<OpenConnection>) (conn) -> {						
						loading = true;
						applyTarget(
								conn,
								importUnit.getTargetDatabase(), 
								importUnit.getTargetCollection());
						loading = false;
					},
					"target");
		}
		
		// Fills the masked-field label from the stored masking config before any edit happens.
		updateMaskedCount(importUnit.getTarget().getMaskingConfigs().getConfig());

		// initialize masking configuration
		bindMaskingUnit(importUnit.getTarget().getMaskingConfigs());
		
		
		// Anything marked during construction is discarded, so a freshly opened tab starts out
		// clean.
		unsavedChanges = false;
		loading = false;
	}
 

	
	/** 
	 * Restores a tab from a saved state
	 */
	@SuppressWarnings("unchecked")
	SqlImportTab2(
			SqlImportTab state,
			TabContext context)
	{
		// Rebuilds the job from the saved unit map and finds the task by saved id and name. It
		// passes bindTarget false, so no connection is opened inside the main constructor.
		this(
				(Composite) context.get("parent"),
				(ContainerTabItem) context.get("tabItem"),
				new ImportJob(Collections.singletonList(SqlImportUnit.fromMap((Map) state.get("importUnit")))),
				(SqlImportTask) DisplayNames.getInstance().findTask(
						(UUID) state.get("taskId"),
						(String) state.get("taskName")),
				false);

		// Keeps the saved job id when there is one; older states without the key get a fresh
		// random id.
		if(state.get("importJobId") != null) {
			importBatch.setJobId((UUID) state.get("importJobId"));
		}
		else {
			importBatch.setJobId(UUID.randomUUID());
		}
		
		initRestored();
		// Reopens the saved target connection and applies the unit's stored database and
		// collection, again under the loading guard.
		restoreConnection(
				state,
				(Consumer<OpenConnection>) (conn) -> {						
					loading = true;
					applyTarget(
							conn,
							importUnit.getTargetDatabase(), 
							importUnit.getTargetCollection());
					loading = false;
				},
				"target");

		
		// Runs after everything that could mark the tab, so the saved dirty flag wins; saveState
		// always writes this key.
		restoreUnsavedFlag(state);
		refreshMaskingState();
		
		// The same lookup as the one in the constructor call above, repeated here to link the tab
		// with its task in the open-tab registry.
		AbstractTask importTask = 
				DisplayNames.getInstance().findTask(
						(UUID) state.get("taskId"),
						(String) state.get("taskName"));
		
		// associate this tab with the restored task
		if(importTask != null) {
			OpenTabsManager.getInstance().register(this, importTask.getId());
		}
		
		// The source is reconnected only once the tab is ready, and quietly, so a restored tab
		// whose connection has gone shows no dialog.
		runWhenReady(
				() -> loadSqlConnection(true));
	}
	

	
	
	
	///////////////////////////////////////////////////////////////////////////
	//							CONFIGURATION 
	///////////////////////////////////////////////////////////////////////////
	
	@Override
	public 
	boolean 
	isSearchable() 
	{
		// The window's search and filter actions do not apply to this tab.
		return false;
	}

	

	@Override
	public 
	boolean 
	isFilterable() 
	{
		return false;
	}
	
	
	
	
	/**
	 * Utility method to establish a SQL connection to the source database
	 * @param quiet True to not show an error dialog if the connection is not available
	 */
	private 
	void
	loadSqlConnection(boolean quiet)
	{
		// Returns silently when no source connection id is stored. Otherwise it checks that the
		// connection manager knows the id and then connects asynchronously; both callbacks come
		// back off the UI thread and therefore go through asyncExec.
		AppWindow app = AppWindow.getInstance();
		
		UUID targetId = importUnit.getSourceConnectionId();
		if(targetId == null) {
			return;
		}

		SqlConnectionManager connman = SqlConnectionManager.getInstance();
		
		/* If the connection is not available, show an error dialog unless quiet */
		if(!connman.hasConnection(targetId)){
			// Restored tabs call this quietly, while newly opened tabs show the missing-connection
			// error.
			if(!quiet)
				DialogUtils.showError(app.getShell(), ExportMessages.getNoConnectionTitle("source SQL"), ExportMessages.getNoConnectionMessage("source SQL"));
			return;
		}

		
		app.connect(
				targetId,
				(Consumer<SqlConnection>) (sqlConn) ->
				{
					SwtUtils.asyncExec(
							this,
							() ->
						{
							// loading keeps setSqlConnection's markChanged from dirtying the tab
							// just for reconnecting.
							loading = true;
							setSqlConnection(sqlConn);
							// Reloads the columns of the stored table with reloadExisting false,
							// so the stored masking config is kept.
							if(importUnit.getSourceTableName() != null) {
								loadSourceSchema(false);
							}
							loading = false;
						});
				},
				(Consumer<Throwable>) (e) -> SwtUtils.asyncExec(
						this,
						() ->
				{
					DialogUtils.showError(app.getShell(), ExportMessages.getConnectErrorTitle("source SQL"), ExportMessages.getConnectErrorMessage("source SQL"));
				}));
	}
	
	
	
	/**
	 * Creates a job object from the import unit.
	 * Used by the edit part in the header allowing it to create updated jobs.
	 * Gets called with the current job name of the header.
	 * Doing a copy so that the original gui part does not get dirty if the dialog 
	 * does not get closed.
	 */
	private 
	SqlImportTask 
	createJob(
			String name,
			boolean newId)
	{
		// The job's unit list is replaced with a copy, so later edits in the tab do not reach a
		// job that has already been handed out. The importUnit field still refers to the original
		// unit.
		importBatch.setImportUnits(Collections.singletonList(
				importUnit.copy()));
		
		// newId true gives the job a new id, so saving as a new task does not reuse the existing
		// job id.
		if(newId) {
			importBatch.regenerateJobId();
		}
		
		// The task wraps a further copy of the job, separate from importBatch.
		return 
			new SqlImportTask(
					name, 
					importBatch.copy());
	}
	
	

	@Override
	public 
	void 
	markDirty() 
	{
		// Lets the task panel and other holders mark the tab dirty through the same path as local
		// edits.
		markChanged();
	}
	
	
	
	/** Updates the title with a warning that it contains unsaved changes */
	final 
	void 
	markChanged() 
	{ 
		// Disposed tabs are ignored, because the tab item title can no longer be changed.
		if (isDisposed()) return;
		
		// Only the first real change sets the flag and the star. For example, "SQL Import" becomes
		// "SQL Import*" and later calls leave it alone. updateControls runs on every call,
		// including while loading.
		if (!unsavedChanges && !loading){
			unsavedChanges = true;
			ContainerTabItem tabItem = tabHolder.getTabItem();
			String title = tabItem.getText();
			// Guards against a title that already carries a star, such as one restored from saved
			// state.
			if (!title.endsWith("*"))
				tabItem.setText(title + "*");
		}
		updateControls();
	}
	

	
	/** Creates contents depending on how this tab is being opened */
	private 
	void 
	buildLayout(
			SqlImportTask task) 
	{
		setLayout(GridLayoutBuilder.defaults().build());
		setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
		
		
		// New tabs have no task, so the panel gets a null id, name and folder and treats the job
		// as not yet saved.
		final UUID 	jobId    = task != null? task.getId() : null;
		final String jobName  = task != null? task.getName() : null;
		final UUID 	ownerId = task != null? task.getFolderId() : null;
		
		// The task panel gets problem texts from the validator (the unit checked against the
		// current target connection) and builds jobs through createJob. It calls back onSaved,
		// onRun, dirtyCheck and closeHandler for save, run, dirty checks and closing.
		jobPanel =
			new EditableTaskBuilder()
				.taskId(jobId)
				.taskName(jobName)
				.folderId(ownerId)
				.taskType(TaskType.SQL_IMPORT)
				.validator(() -> {						
					// validate the unit
					return 
						importUnit
							.validate(targetConnection)
							.stream()
							.map(problem -> problem.description)
							.collect(Collectors.toList());
				})
				.shell(
						getShell())
				.taskFactory((BiFunction<String, Boolean, SqlImportTask>) (jobTitle, newId) -> createJob(jobTitle, newId))
				.onSaved((Consumer<SqlImportTask>) (job) ->
					{
						// update tab label with job name
						ContainerTabItem  tabItem = tabHolder.getTabItem();
						// Saving replaces the title with the job name, which also drops the
						// unsaved-changes star.
						if (!tabItem.isDisposed())
							tabItem.setText(job.getName());
						// Written directly instead of through markChanged, because saving clears
						// the dirty state.
						this.unsavedChanges = false;
						
						// associate this tab with the save task
						OpenTabsManager.getInstance().register(this, job.getId());
						
						updateControls();
					})
				.onRun(() -> {
					/* Check if we have permission to run a job */
					if (!LicenseDialogs.checkPermission(getShell(), 1, JobKind.JOB_EXECUTION))
						return;
					
					// The license check and the feature check each stop the run quietly when they
					// fail; any message comes from the check itself.
					if (!AppInfo.checkFeature(getShell(), Feature.SQL_IMPORT))
						return;
					
					// A target that exists but has disconnected is reopened first, and the run
					// starts from the callback so it uses the fresh connection. A null target goes
					// straight to the run.
					if (targetConnection != null && !targetConnection.isConnected()) {
						openConnection(
								importUnit.getTargetConnectionId(),
								(Consumer<OpenConnection>) (conn) -> {						
									loading = true;
									applyTarget(
											conn,
											importUnit.getTargetDatabase(), 
											importUnit.getTargetCollection());
									loading = false;

									// Uses the task name current at callback time, after the
									// reconnect has finished.
									openOutputPreview(jobPanel.getTaskName());
								},
								"target");
					}
					
					else {
						openOutputPreview(jobPanel.getTaskName());
					}
					
				})
				.dirtyCheck(() -> unsavedChanges)
				.closeHandler((Function<Boolean, Boolean>) (confirmed) -> closeTab(confirmed))
				.tabItem(tabHolder)
				.build();

		Composite modeButtonPanel = 
				new Composite(this, SWT.None);
		modeButtonPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
		modeButtonPanel.setLayout(
				GridLayoutBuilder.swtDefaults()
					.margins(8, 5)
					.build());
		
		
		// Adds the standard task actions (save, run and so on, as the builder defines them) bound
		// to jobPanel.
		TaskToolbarBuilder sqlMigrationAction = new TaskToolbarBuilder();
		sqlMigrationAction
			.standard()
			.create(
					modeButtonPanel, 
					0, 
					jobPanel);
	
		SwtUtils.addSeparator(this);
		
		/** Splits settings and preview */
		sashForm = new SplitPane(this, SWT.VERTICAL);
		// Settings sit above and the preview below; the weights set at the end of buildLayout
		// split them 70 to 30.
		sashForm.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
		
		/** Scrollable settings container */
		scrollArea = new ScrolledComposite(sashForm, SWT.VERTICAL);
		scrollArea.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(0, 0, 0, 0).spacing(0, 0).margins(0, 0).build());
		scrollArea.setLayoutData(GridDataBuilder.swtDefaults().grab(true,false).align(SWT.FILL,SWT.TOP).minSize(sashForm.getSashWidth(),600).build());
		// Expanding both ways lets the content fill the viewport, while setMinSize decides when
		// scrollbars appear.
		scrollArea.setExpandHorizontal(true);
		scrollArea.setExpandVertical(true);
		
		/** Main layout container */
		Composite main = new Composite(scrollArea, SWT.None);
		main.setLayout(GridLayoutBuilder.swtDefaults().margins(8, 8).numColumns(2).build());
		main.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
		
		settingsArea = new Composite(main, SWT.None);
		settingsArea.setLayout(GridLayoutBuilder.defaults().spacing(0, 8).build());
		settingsArea.setLayoutData(GridDataBuilder.swtDefaults().grab(true,false).align(SWT.FILL,SWT.TOP).build());
		
		/* Set size of content so that is scrollable */		
		scrollArea.setContent(main);	
		// Recomputes the scrollable size whenever the viewport changes size.
		scrollArea.addListener(SWT.Resize, (e) -> updateScrollMinSize()); 
		
		Composite topTable = 
				new Composite(settingsArea, SWT.None);
		topTable.setLayout(
				GridLayoutBuilder.swtDefaults()
					.margins(8, 8)
					.numColumns(2)
					.build());
		topTable.setLayoutData(
				GridDataBuilder.fillDefaults()
					.grab(true, false)
					.build());

		// Source and target sections share the two-column top table, side by side.
		buildSourceSection(topTable);

		/** Target database/collection picker */
		buildTargetSection(topTable);
		
		SwtUtils.addSeparator(settingsArea);
		
		/** SQL options section */
		buildOptionsSection(settingsArea); 
		
		SwtUtils.addSeparator(settingsArea);
		
		/** Table for selecting the imported columns */
		buildColumnTable(settingsArea);
		
		SwtUtils.addSeparator(settingsArea);

		// Creates maskingStatusLabel, which the constructor updates right after buildLayout
		// returns.
		buildMaskingSection(settingsArea);

		// The preview becomes the second child of the split pane, after scrollArea, which is the
		// order the 70/30 weights refer to.
		buildPreviewSection(sashForm);
		
		// Collapsed-preview header placed below the split pane in this tab; it stays hidden until
		// collapsePreview is called.
		buildPreviewPanel(this);
		
		// Deferred so the first size is taken after the initial layout has given settingsArea a
		// real height.
		SwtUtils.asyncExec(this, () -> {
			updateScrollMinSize();
		});

		// Starts with the preview open and the collapsed header taking no space.
		restorePreview();

		// Shows the stored columns at once; the schema load replaces them with the merged snapshot
		// when it finishes.
		if(importUnit.getFieldSpecsCopy() != null) {
			// show the columns on init, even before the schema is loaded
			ColumnList columns =
					ColumnList.wrap(importUnit.getFieldSpecsCopy());
			columnViewer.setInput(columns);
		}

		
		/** If a source table is already configured, load its schema */
		if (    sqlConnection != null &&
				!(Strings.isNullOrEmpty(importUnit.getSourceCatalog()) 
						&& 
				Strings.isNullOrEmpty(importUnit.getSourceSchema()))
				&& 
				!Strings.isNullOrEmpty(importUnit.getSourceTableName())) {
			// The condition mirrors loadSourceSchema's assertions: a connection, at least one of
			// catalog or schema, and a table name.
			loadSourceSchema(
					/* reloadExisting= */false);
		}
		
		// Applied after both children exist: 70 for the settings and 30 for the preview.
		sashForm.setWeights(new int[] {70, 30});
		
	}
	
	
	
	public 
	void 
	updateScrollMinSize() 
	{
		// The width follows the viewport so only vertical scrolling occurs. The height is the
		// settings height plus 20, for example a 640 pixel settings area gives a minimum of 660 at
		// the current width.
		Rectangle clientArea = scrollArea.getClientArea();
		int     s = clientArea.width;
		scrollArea.setMinSize(s, settingsArea.getSize().y + 20);
	}
	

	
	/** Hides the preview section and shows a small header to restore it */
	protected
	void
	collapsePreview()
	{
		// Maximizing the settings side hides the preview. A heightHint of -1 lets the header take
		// its natural height, and layout(true, true) applies the change down the whole tree.
		sashForm.setMaximizedControl(scrollArea);
		((GridData)previewPanel.getLayoutData()).heightHint = -1;
		previewPanel.setVisible(true);
		layout(true, true);
	}
	
	
	protected
	void
	restorePreview()
	{
		// Undoes collapsePreview: both panes are shown, and a heightHint of 0 with visibility off
		// makes the header take no space.
		sashForm.setMaximizedControl(null);
		((GridData)previewPanel.getLayoutData()).heightHint = 0;
		previewPanel.setVisible(false);	
		layout(true, true);
	}
	
	
	
	
	/////////////////////////////////////////////////////////////////////////////
	//								PREVIEW PANEL
	//									START
	/////////////////////////////////////////////////////////////////////////////
	
	private
	void
	buildPreviewPanel(
			final Composite parent)
	{
		// Header shown in place of the collapsed preview; the panel, the header box and the label
		// each get their own listener object bound to this tab.
		previewPanel =
			new Composite(parent, SWT.NONE);
		previewPanel.setLayout(GridLayoutBuilder.defaults().extendedMargins(8, 8, 0, 8).build());
		previewPanel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
		previewPanel.addMouseListener(new RestoreDoubleClickListener(this));
		
		Composite header =
				new Composite(previewPanel, SWT.BORDER);
		header.setLayout(GridLayoutBuilder.defaults().numColumns(2).build());
		header.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
		header.addMouseListener(new ExportDoubleClickListener(this));
		
		Label info = new Label(header,  SWT.NONE);
		info.setText("Output preview");
		info.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true,false).build());
		info.addMouseListener(new ConfigDoubleClickListener(this));
		
		ToolBar headerToolbar = 
				(ToolBar) WidgetFactory2
					.TOOLBAR
					.create(header);		
		
		// Button in the collapsed header, handled by OpenSelectionListener.
		final ToolItem backItem = new ToolItem(headerToolbar, SWT.PUSH);
		backItem.setImage(ImageRegistry.getImage(IconName.CollapseUp));
		backItem.addSelectionListener(
				new OpenSelectionListener(
						this));

	}
	
	
	

	private
	void
	openOutputPreview(
			String taskName)
	{
		// Builds a job copy under the current task name, keeping the existing job id.
		ImportJob saveBatch =
				createJob(
					taskName,
					false)
					.getImportSet();

		// Lets DocumentLoader check the copied units before the application window runs the job.
		DocumentLoader.checkImportUnits(
				getShell(), 
				saveBatch.getImportUnits());
		
		AppWindow
			.getInstance()
			.runImportJob(
				saveBatch, 
				false);
	}

	
	
	
	
	/** Creates section for data masking fields */
	private 
	void 
	buildMaskingSection(
			Composite parent) 
	{
		Composite dataMaskingSection = new Composite(parent, SWT.None);
		dataMaskingSection.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
		dataMaskingSection.setLayout(GridLayoutBuilder.swtDefaults().margins(8, 8).build());
		
		
		/* Section header */
		Label maskingHeader = new Label(dataMaskingSection, SWT.None);
		maskingHeader.setLayoutData(GridDataBuilder.fillDefaults().grab(false, false).build());
		maskingHeader.setText("Data masking");
		maskingHeader.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		
		Composite maskedFieldsPanel = new Composite(dataMaskingSection, SWT.NONE);
		maskedFieldsPanel.setLayout(
				GridLayoutBuilder.fillDefaults()
					.build());
		maskedFieldsPanel.setLayoutData(
				GridDataBuilder.swtDefaults()
					.grab(true,false)
					.build());
		
		
		/** Label showing the number of masked fields */
		maskingStatusLabel = new Label(maskedFieldsPanel, SWT.None);
		maskingStatusLabel.setLayoutData(
				GridDataBuilder.fillDefaults()
					.grab(true, false)
					.build());
		// Placeholder that updateMaskedCount replaces, but only when data masking is available.
		maskingStatusLabel.setText("There are currently no masked fields");
		
	
		ToolBar maskingToolbar = 
				(ToolBar) WidgetFactory2
					.TOOLBAR
					.create(
					maskedFieldsPanel);
		maskingToolbar.setLayout(
				GridLayoutBuilder.swtDefaults()
					.margins(0, 0)
					.spacing(10, 5)
					.build());
		maskingToolbar.setLayoutData(
				GridDataBuilder.fillDefaults()
					.grab(true, false)
					.build());		
		
					
		// Button that opens the masking editor; the tool item also receives the section composite.
		final ToolItem maskingEditorOpenItem =
				new MaskingEditorToolItem(this,
						maskingToolbar, SWT.PUSH, dataMaskingSection);
		maskingEditorOpenItem.setImage(ImageRegistry.getImage(IconName.DataMasking));
		maskingEditorOpenItem.setText("Open field masking editor");
		maskingEditorOpenItem.addSelectionListener(
				new SourceMaskingListener(
						this));
		maskingEditorOpenItem.setEnabled(true);
	}

	
	
	
	final
	void
	openMaskingEditor()
	{
		// A missing masking unit is logged and nothing opens.
		MaskingUnit maskingUnit = 
				importUnit.getTarget().getMaskingConfigs();
		
		if(maskingUnit == null) {
			Logger.warn("data masking unit is null");
			return;
		}
		
		// With no config yet, a preview pipeline is started first, before the editor is shown.
		if(maskingUnit.getConfig() == null) {
			startMaskingPipeline();
		}
		
		
		// A new dialog is created on every open and replaces the previous one;
		// startMaskingPipeline reads its result.
		maskingEditor = 
				new FieldMaskingEditorDialog(
						getShell(),
						maskingUnit);
		
		maskingEditor.open();

	}

	
	
	
	private
	void
	updateMaskedCount(
			MaskingConfig maskingRoot)
	{
		// When masking is unavailable the label keeps its placeholder text.
		if(!DocumentLoader.isDataMaskingAvailable()) {
			return;
		}
		
		// The count is the number of rules, and a null config counts as 0; for example, three
		// rules show a count of 3.
		final int maskedFieldCount =
				maskingRoot == null ?
						0 :
						maskingRoot.getRules().size();
		

		DocumentLoader.showMaskedFieldCount(
				maskingStatusLabel, 
				maskedFieldCount);
	}

	
	
	
	
	
	/** 
	 * Is called after columnviewer selection has changed or columns on the
	 * source have been modified
	 */
	final
	void
	refreshFieldList()
	{
		// Rebuilds the unit's field specs from the checked columns of the current schema, each
		// wrapped in a ColumnAdapter bound to this tab.
		List fields ;
		if(schemaResult == null) {
			fields =
					Collections.emptyList();
		}
		else {
			fields =
					((List<ImportColumn>) schemaResult
						.getColumns())
						.stream()
						.filter(ImportColumn::isSelected)
						.map(
								(column) ->
									new ColumnAdapter(this, column))
						.collect(Collectors.toList());
		}
		
		// Writes an empty list rather than null when no schema is loaded; a null field spec is
		// only set when the source table changes or is cleared.
		importUnit.setFieldSpecs(fields);


		// restart the preview with the new field selection
		if(sqlConnection != null) {

			// The preview needs a live source connection, so without one only the field specs are
			// updated.
			startMaskingPipeline();
			
		}
	}
	
	
	
	
	private
	void
	startMaskingPipeline()
	{
		// make sure a new pipeline for preview update will be started
		if(runningTask != null) {
			runningTask.cancel();
		}
		
		// The same PreviewSource goes to the converter builder and to the preview callback.
		PreviewSource docSrc =
				new PreviewSource();
		
		
		MaskingUnit dataMasking = 
				importUnit.getTarget().getMaskingConfigs();
		
		MaskingConfig maskingRoot = 
				dataMasking.getConfig();
		
		// Stays an empty list unless masking is available and a config exists; in that case the
		// config's rules are passed to the builder.
		List fieldNames =
				new ArrayList<>();
		
		
		if(DocumentLoader.isDataMaskingAvailable()
				&& 
			maskingRoot != null) {
			fieldNames =
				maskingRoot.getRules();
		}
		
		
		ConfigBuilder converterBuilder =
				ConfigBuilder.create(
						docSrc, 
						fieldNames,
						dataMasking.getLogChannels());
		
		// The editor's result applies only after the masking editor has been opened at least once.
		// Before that, and when the dialog gave no result, the builder gets enableFlagTwo.
		if(maskingEditor != null) {
			// Uses the editor's result when it has one; otherwise it falls back to enableFlagTwo,
			// the same as when no editor has been opened.
			maskingEditor
				.getResult()
				.ifPresentOrElse(
					converterBuilder::withStrategy,
					converterBuilder::enableFlagTwo);
		}
		else {
			converterBuilder.enableFlagTwo();
		}
		
		
		MaskingDocumentWriter converter = converterBuilder.build();

		
		// create reader with a limit of 10 docs to preview
		SqlDocumentReader reader =
				new SqlDocumentReader(sqlConnection, 
				  importUnit.getSourceCatalog(), 
		      importUnit.getSourceSchema(), 
		      importUnit.getSourceTableName(), 
		      importUnit.getFieldSpecsCopy(), 
		      importUnit.getRowToDocumentOptions(), 
		      10);
		

		DocumentTransfer preview =
			new DocumentTransfer(reader, converter);
		
		
		// Kept in runningTask so the next pipeline start can cancel it.
		runningTask =
				new CancellableCallbacks(
						new JsonPreviewCallback(this, docSrc));

		
		preview.setCallbacks(runningTask);
		

		// Runs on the common fork-join pool, not on the tab's own executor, so a shutdown of that
		// executor does not stop previews.
		CompletableFuture
			.runAsync(preview);
	}

	
	/////////////////////////////////////////////////////////////////////////////
	//									END
	//								PREVIEW PANEL
	/////////////////////////////////////////////////////////////////////////////
	
	
	
	

	/** 
	 * Creates source section between top menu and schema columns.
	 *
	 * This section consists of:
	 *   - SQL connection picker
	 *   - table picker
	 */
	private 
	void 
	buildSourceSection(
			Composite parent) 
	{
		
		/** Composite to house the source controls */
		sourcePanel =
			new Composite(parent, SWT.None);
		// Two-column grid: a label in the first column and its control in the second.
		sourcePanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
		sourcePanel.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).build());
		
		
		Label sourceHeader = new Label(sourcePanel, SWT.None);
		sourceHeader.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		sourceHeader.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).build());
		sourceHeader.setText("SQL Source");
		
		
		Label connectionLabel = new Label(sourcePanel, SWT.None);
		connectionLabel.setText("Source SQL connection:");
		connectionLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).build());
		
		/** SQL connection picker */
		sourceConnectionPicker =
			new ConnectionPanel(sourcePanel, new SqlConnectionActions(this));
		sourceConnectionPicker.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(SWT.BEGINNING, SWT.CENTER).build());
		
		// Shows the connection already set, if any, or the disconnected state.
		if(sqlConnection != null) {
			sourceConnectionPicker.showConnection(sqlConnection.getConnectionInfo());
		}
		else {
			sourceConnectionPicker.showDisconnected();
		}
		
		
		/** Source table picker */
		Label sourceTableLabel = new Label(sourcePanel, SWT.None);
		sourceTableLabel.setText("Source Table:");
		sourceTableLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).build());
		
		// The table picker reports choices through SourceTableActions, which lead to
		// setSourceLocation and clearSource.
		sourceTablePicker = new TableSelector(sourcePanel, new SourceTableActions(this));
	}
	
	
	
	/**
	 * Sets the source table selected in the table picker
	 * 
	 * @param catalog  	Selected source catalog
	 * @param schema	Selected source schema
	 * @param tableName	Selected table name
	 */
	final
	void 
	setSourceLocation(
			String catalog, 
			String schema, 
			String tableName) 
	{
		// The old name is read before the overwrite so the change can be detected.
		String lastTableName = importUnit.getSourceTableName();
		
		importUnit.setSourceCatalog(catalog);
		importUnit.setSourceSchema(schema);
		importUnit.setSourceTableName(tableName);
		
		/* Reset the field specs only if the table name is changed */
		if (!Objects.equals(lastTableName,tableName)) {
			importUnit.setFieldSpecs(null);
		}
		
		/* Reload the schema of the selected table */
		refreshSchema();
	}


	/** Clears source settings upon user request */
	final
	void
	clearSource()
	{
		// Field specs go to null so that the next schema load starts without a stored selection.
		importUnit.setSourceCatalog(null);
		importUnit.setSourceSchema(null);
		importUnit.setSourceTableName(null);
		importUnit.setFieldSpecs(null);
		
		// Empties the picker, the column table and the preview, so nothing from the old table
		// stays on screen.
		sourceTablePicker.showEmpty();
		columnViewer.setInput(null);
		previewViewer.clear();
		
		markChanged();
		updateControls();
	}
	
	
	
	/** 
	 * Reloads the schema for the table specified in the cfg 
	 */
	private 
	void 
	refreshSchema()
	{
		// reloadExisting true also resets the masking config once the new schema has loaded.
		loadSourceSchema(/*reloadExisting=*/true);
	}



	/**
	 * Loads the schema for the table specified in the configuration
	 * 
	 * @param reloadExisting True to also reset the masking configuration
	 */
	private 
	void 
	loadSourceSchema(
			boolean reloadExisting) 
	{
		// These assertions only run with assertions enabled; callers must supply at least a
		// catalog or schema, and a table name.
		assert !(Strings.isNullOrEmpty(importUnit.getSourceCatalog()) 
				&& Strings.isNullOrEmpty(importUnit.getSourceSchema()));
		assert !Strings.isNullOrEmpty(importUnit.getSourceTableName());
		
		// Can be reached from callbacks after the tab has closed, so a disposed picker ends the
		// load.
		if (sourceTablePicker.isDisposed())
			return;
		
		sourceTablePicker.setTable(
				importUnit.getSourceCatalog(), 
				importUnit.getSourceSchema(), 
				importUnit.getSourceTableName());
		
		// Empties the column table while the new schema loads.
		columnViewer.setInput(null);
		
		// Each load takes a new id. If load 1 finishes after load 2 has started, the counter reads
		// 2 and load 1's result or error is dropped.
		final int requestId = requestCounter.incrementAndGet();
		
		// The lookup reads the unit's source location when the worker runs, not when the task is
		// submitted.
		ListenableFuture<TableSchema> loadTask = 
			executor.submit(
					() -> 
						SqlTableLookup.find(
								sqlConnection, 
								importUnit.getSourceCatalog(), 
								importUnit.getSourceSchema(), 
								importUnit.getSourceTableName())
						.loadSchema());
		
		/* Show the loaded schema in the column table, keeping any stored 
		 * field selection. Results of outdated requests are ignored. */
		FutureUtils.addCallbacks(
				loadTask,
			(Consumer<TableSchema>) (table2) ->
			{
				if (requestCounter.get() != requestId)
					return;				
				
				SwtUtils.asyncExec(
						getColumnTable(),
					() -> 
				{	
					// Without stored specs every column comes fresh from the table; otherwise the
					// stored selection is merged into the loaded columns.
					if(importUnit.getFieldSpecsCopy() == null) {
						schemaResult =
								ColumnSnapshot
								.fromSqlTable(
									table2);
					}
					else {
						schemaResult =
								ColumnSnapshot
								.mergeWithSelection(
									table2,
									importUnit.getFieldSpecsCopy());
					}
					
	
					columnViewer.setInput(schemaResult);
					
					/*
					 * also refresh the field list and inform the preview about the current field selection
					 */
					refreshFieldList();
					

					// Only loads started by a source change reset masking; loads of a stored table
					// keep it.
					if (reloadExisting){
						importUnit
							.getTarget()
							.getMaskingConfigs()
							.reset();
					}
					
					updateControls();
				});
			},
			(Consumer<Throwable>) (e) ->
			{				
				// Errors from loads that have been replaced are ignored the same way as their
				// results.
				if(requestCounter.get() != requestId) {
					return;
				}
				
				// ignore cancel exceptions
				
				if(e instanceof CancellationException
						||
					e instanceof InterruptedException) {
					return;
				}
						
				
				
				SwtUtils.asyncExec(
						getColumnTable(),
					() -> 
					{
					
						// A failed load leaves the table empty and shows the error with its cause.
						columnViewer.setInput(null);

						DialogUtils.showError(
								getShell(),
								"SQL Table Schema",
								"Error reading schema",
								e);
					});
			});
			

	}
	
	
	
	
	/////////////////////////////////////////////////////////////////////////////
	//							SQL CONNECTION PICKER
	//									START
	/////////////////////////////////////////////////////////////////////////////	

	/** Lets the user pick the source SQL connection */
	final
	void
	pickSqlConnection()
	{
		// The picker returns null when the user cancels, and the current connection is then kept.
		AppWindow appWindow = AppWindow.getInstance();
		SqlConnection connection = 
				appWindow
					.getConnectionManager()
					.selectSqlConnection(
						SqlFeatureType.SQL_IMPORT);
		
		if(connection != null) {
			// Compares by identity, so picking the same connection object keeps it open, while any
			// other object closes the old one first.
			if(connection != sqlConnection) {
				closeSqlConnection();
			}
			setSqlConnection(connection);
		}
	}
	
	
	/** Reset state when user requests to disconnect */
	final void resetImport() {
		// Closes the connection, shows the disconnected state, forgets the connection id, and
		// finally clears the table choice and its columns.
		closeSqlConnection();
		
		sourceConnectionPicker.showDisconnected();
		
		importUnit.setSourceConnectionId(null);
		clearSource();
	}
	
	/** Closes the current SQL connection */
	private void closeSqlConnection() {		
		// A failure to close is logged, and the field is still cleared so the tab no longer uses
		// that connection.
		if (sqlConnection != null) {
			try {
				sqlConnection.close();
			} catch (Exception e) {
				Logger.warn(e);
			}
			sqlConnection = null;
		}
	}

	
	/** 
	 * Sets working SQL connection and updates GUI state
	 * @param connection Working SQL connection
	 */
	private 
	void 
	setSqlConnection(
			SqlConnection connection) 
	{
		// The connection must be non-null, because its info is read right away. The schema is not
		// reloaded here; callers decide that.
		this.sqlConnection = connection;
		
		importUnit.setSourceConnectionId(connection.getConnectionInfo().getId());
		
		sourceConnectionPicker.showConnection(
				sqlConnection.getConnectionInfo());
		
		/* Update region */
		sourcePanel.layout(true, true);

		// Inside loadSqlConnection this runs under the loading guard, so reconnecting a stored
		// source does not mark the tab.
		markChanged();
	}

	
	/////////////////////////////////////////////////////////////////////////////
	//							SQL CONNECTION PICKER
	//									END
	/////////////////////////////////////////////////////////////////////////////
	
	


	/** Creates the target collection section */		
	private 
	void 
	buildTargetSection(
			Composite parent)
	{	
		/** Label for target selector */
		Composite targetArea = new Composite(parent, SWT.None);
		targetArea.setLayout(GridLayoutBuilder.swtDefaults().build());
		targetArea.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
		
		Label targetHeader = new Label(targetArea, SWT.None);
		targetHeader.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
		targetHeader.setText("Target Collection");
		targetHeader.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		
		// Content piece handed to the target selector, bound to this tab.
		targetSource = new ImportTargetSettings(this);
		
		/** Displays and changes the import target */
		targetSelector = new DragAndDropComposite(
				targetArea, 
				/*editorType=*/targetConnection != null &&  ConnectionManager.getInstance().getConnection(targetConnection.getId()) != null ?
				ComponentActionType.CHANGE_TARGET :
				ComponentActionType.SELECT_TARGET,
			() -> {
				
				// Label text such as "Local > sales > orders": the connection name, then the
				// database and collection display names. A missing connection, database or
				// collection gives the placeholder text.
				String collection = 
						importUnit.getTargetCollection();
				String database = 
						importUnit.getTargetDatabase();
				
				if(targetConnection == null
						||
					database == null
					||
					collection == null)
				{
					return new StyledString("No target collection selected");
				}
				
				StyledString out = 
						new StyledString(targetConnection.getConfig().getName());
				
				out.append(" > ");
				out.append(
						OpenConnection.databaseDisplayName(
							targetConnection,
							database));
				out.append(" > ");
				out.append(
						OpenConnection.collectionDisplayName(
							targetConnection,
							database,
							collection));

				
				return out;
				
			}, 
			() -> {
				// The dialog opens on the current target. Cancelling leaves everything as it was,
				// while OK loads the chosen connection by id and applies it.
				UUID connectionId = 
						targetConnection == null ?  
								null : targetConnection.getId();
				ExportTargetDialog dialog = 
					new ExportTargetDialog(
						getShell(), 
						/*jobDisplayName=*/null,
						new TreeCollectionChoice(
								connectionId,
								importUnit.getTargetDatabase(), 
								importUnit.getTargetCollection()),
						ExportRole.TARGET);
				
				dialog.setTitle("Import target");
				
				if (dialog.open() != Window.OK)
					return;	

				// The chosen connection id is loaded through the window's connection manager
				// before being applied.
				CollectionChoice location = dialog.getTarget();
				applyTarget(
						AppWindow.getInstance().getConnectionManager().loadConnection(location.getConnectionId(), false),
						location.getDatabase(),
						location.getCollection());

				targetSelector.setComponent(
						ComponentActionType.CHANGE_TARGET);
			},
			(Consumer<List>) (selection) -> {
				// Drag and drop accepts exactly one item; multiple or empty drops are ignored.
				if (selection.size() != 1) {
					return;
				}
				// A dropped item that is not a ConnectionTreeNode fails this cast; other node
				// kinds reach the error dialog.
				ConnectionTreeNode src = (ConnectionTreeNode) selection.get(0);
				if (src instanceof CollectionNode) {
					CollectionNode c = (CollectionNode) src;					
					applyTarget(
							c.getConnection(), 
							c.getDatabaseName(), 
							src.getName());
				}
				else {
					DialogUtils.showError(
							getShell(), 
							"Invalid Import Target", 
							"Selected target must be a collection node");
				}				
			});	
		
		// Deferred until the selector is built and laid out, so it shows the content piece of the
		// initial target.
		SwtUtils.asyncExec(
				targetSelector,
				() -> targetSelector.setContentPiece(targetSource));

	}
	
	
	

	/** 
	 * Creates the SQL options section: insertion mode, SQL null values,
	 * error handling, array creation and embedded documents
	 */
	private 
	void 
	buildOptionsSection(
			Composite parent) 
	{
		
		Composite optionsPanel =
				new Composite(parent, SWT.None);
		optionsPanel.setLayoutData(
				GridDataBuilder.fillDefaults()
					.grab(true, false)
					.build());
		// Three columns: the mode and null-value group, a vertical separator, then the error and
		// array group. The embedded-document group wraps onto the next row.
		optionsPanel.setLayout(
				GridLayoutBuilder.swtDefaults()
					.numColumns(3)
					.margins(8,8)
					.equalWidth(false)
					.build());
		
		Label  label   = 
				new Label(optionsPanel, SWT.None);
		label.setLayoutData(
				GridDataBuilder.fillDefaults()
					.align(SWT.BEGINNING, SWT.FILL)
					.span(3, 1)
					.grab(true, false)
					.build());
		label.setText("SQL Options");
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));		
				
		Composite sqlImportMode = 
				new Composite(optionsPanel, SWT.NONE);
		sqlImportMode.setLayout(
				GridLayoutBuilder.fillDefaults()
					.numColumns(3)
					.margins(0, 0)
					.build());
		
		Label fileLabel = 
				new Label(sqlImportMode, 
						SWT.NONE);
		fileLabel.setText("Insertion mode:");
		
		
		// Starts at the unit's insertion mode; a change only updates the target and marks the tab,
		// without touching the preview.
		EnumComboBox selectMode = 
				EnumComboBox.create(
					sqlImportMode, 
					InsertionMode.class, 
					importUnit.getInsertionMode(), 
					(Function<InsertionMode, String>) InsertionMode::toLongDescription);
		
		selectMode.setLayoutData(
				GridDataBuilder.fillDefaults()
					.grab(false, false)
					.build());
		
		selectMode.onSelection(
				(Consumer<InsertionMode>) (insertionMode) -> {
					importUnit.getTarget().setInsertionMode(insertionMode);
					markChanged();
				});
		
		// An invisible help icon fills the third cell, so each label, combo and icon row lines up
		// in the three-column grid.
		SwtUtils.addHelpIcon(sqlImportMode, "").setVisible(false);
		
		Label nullsLabel = 
				new Label(sqlImportMode, 
						SWT.NONE);
		nullsLabel.setText("SQL null values:");
		
		
		EnumComboBox
			nullValues = 
			EnumComboBox.create(
				sqlImportMode, 
				NullStrategy.class, 
				importUnit.getRowToDocumentOptions().getNullStrategy(), 
				(Function<NullStrategy, String>) NullStrategy::getUserFriendlyDescription);
		
		nullValues.setLayoutData(
				GridDataBuilder.fillDefaults()
					.grab(false, false)
					.build());
		
		nullValues.onSelection(
				(Consumer<NullStrategy>) (preference) -> {
					// The null strategy changes the converted documents, so refreshFieldList
					// restarts the preview.
					importUnit.getRowToDocumentOptions().setNullStrategy(preference);
					refreshFieldList();
					markChanged();
				});
		
		SwtUtils.addHelpIcon(
				sqlImportMode, 
				"How to handle SQL NULL values");
		
		
		// Separates the two option groups inside the three-column row.
		SwtUtils.addVerticalSeparator(optionsPanel);
		
		
		Composite errorMode = 
				new Composite(optionsPanel, SWT.NONE);
		errorMode.setLayout(
				GridLayoutBuilder.fillDefaults()
					.numColumns(3)
					.margins(0, 0)
					.build());
		
		Label errorLabel = 
				new Label(errorMode, 
						SWT.NONE);
		errorLabel.setText("On error:");		
		
		EnumComboBox
			errorBoxMode = 
			EnumComboBox.create(
				errorMode, 
				BadFieldStrategy.class, 
				importUnit.getRowToDocumentOptions().getBadFieldStrategy(), 
				(Function<BadFieldStrategy, String>) BadFieldStrategy::getUserFriendlyDescription);
		
		errorBoxMode.setLayoutData(
				GridDataBuilder.fillDefaults()
					.grab(false, false)
					.build());
		
		errorBoxMode.onSelection(
				(Consumer<BadFieldStrategy>) (preference) -> {
					// The bad-field strategy changes the converted documents, so the preview is
					// restarted through refreshFieldList.
					importUnit.getRowToDocumentOptions().setBadFieldStrategy(preference);
					refreshFieldList();
					markChanged();
				});
		
		SwtUtils.addHelpIcon(
				errorMode, 
				"How to handle errors on data import");
		
		
		Label arrayLabel = 
				new Label(errorMode, 
						SWT.NONE);
		arrayLabel.setText("Array creation:");		
		
		
		EnumComboBox
			arrayMode = 
			EnumComboBox.create(
					errorMode, 
				ArrayCreationMode.class, 
				importUnit.getRowToDocumentOptions().getArrayStrategy(), 
				(Function<ArrayCreationMode, String>) ArrayCreationMode::getUserFriendlyDescription);
		
		arrayMode.setLayoutData(
				GridDataBuilder.fillDefaults()
					.grab(false, false)
					.build());
		
		arrayMode.onSelection(
				(Consumer<ArrayCreationMode>) (mode) -> {
					// The array mode changes the converted documents, so the preview is restarted
					// through refreshFieldList.
					importUnit.getRowToDocumentOptions().setArrayStrategy(mode);
					refreshFieldList();
					markChanged();
				});		
		
		SwtUtils.addHelpIcon(
				errorMode, 
				ArrayCreationMode.getHelpText());		
		
		
		
		Composite enableSubDocs =
				new Composite(optionsPanel, SWT.NONE);
		enableSubDocs.setLayout(
				GridLayoutBuilder.fillDefaults()
					.margins(0, 0)
					.numColumns(3)
					.equalWidth(false)
					.build());
		enableSubDocs.setLayoutData(
				GridDataBuilder.fillDefaults()
					.grab(false, false)
					.build());
		
		/** Checkbox enabling embedded document creation */
		final Button allowSubDocBtn = 
				new Button(enableSubDocs, SWT.CHECK);
		allowSubDocBtn.setLayoutData(
				GridDataBuilder.fillDefaults()
					.align(SWT.BEGINNING, SWT.TOP)
					.build());
		
		allowSubDocBtn.setLayoutData(
				GridDataBuilder.swtDefaults()
					.grab(false, false)
					.span(2, 1)
					.build());		
		
		allowSubDocBtn.setText("Enable embedded document creation");
		allowSubDocBtn.setSelection(
				importUnit.getRowToDocumentOptions().isAllowSubDocuments());
		// The listener gets the button, so it can read the checked state when the box is toggled.
		allowSubDocBtn.addSelectionListener(
				new CheckboxSelectionListener(
						this,
						allowSubDocBtn));
		// Registers the checkbox under a fixed key with the inherited tab support.
		registerControl(
				allowSubDocBtn, 
				"allowSubDocsBtn");
		
		SwtUtils.addHelpIcon(
				enableSubDocs, 
				"Merge fields with names in the dot notation into embedded documents:\n\ne.g. name.first, name.last --> name: {first: \"..\", last:\"..\"}");
	}			
	

	

	/**
	 * Applies specified destination connection, database and collection to 
	 * the import configuration.
	 * 
	 * @param connection    Target environment connection
	 * @param database   Target database in MongoDB
	 * @param collection Target collection in specified database
	 */
	private
	void
	applyTarget(
			OpenConnection 	connection,
			String        	database,
			String        	collection) 
	{
		// The listener leaves the old connection before the target changes, so events from it no
		// longer clear the new target.
		unsubscribeTarget();
		
		// A null connection keeps the unit's previous connection id, while the tab's own target
		// connection becomes null.
		if (connection != null)
			importUnit.getTarget().setConnectionId(connection.getId());
		importUnit.getTarget().setTargetDatabase(database);
		importUnit.getTarget().setTargetCollection(collection);
		
		targetConnection = connection;
		targetDatabase   = database;
		targetCollection = collection;		
		
		setConnection(connection);
		
		// The listener joins the new connection, if there is one.
		subscribeTarget();
		
		SwtUtils.asyncExec(
				targetSelector, 
				() -> targetSelector.setContentPiece(targetSource));
		
		// Queued after the update above; it also lays out the selector's parent so a longer or
		// shorter label fits.
		SwtUtils.asyncExec(
				targetSelector, 
				() ->
				{
					targetSelector.setContentPiece(targetSource);
					targetSelector.getParent().layout();
				});
		
		// Callers that re-apply a stored target raise loading first, so only user choices dirty
		// the tab.
		markChanged();
		
		refreshMaskingState();
		
		
		/* Update the action offered by the target selector */
		if(targetConnection == null
				||
			database == null
			||
			collection == null) {
			// Offers "select" when any part of the target is missing and "change" once connection,
			// database and collection are all set.
			targetSelector.setComponent(ComponentActionType.SELECT_TARGET);
		}
		else {
			targetSelector.setComponent(ComponentActionType.CHANGE_TARGET);
		}
	}
	
	
	private
	void
	subscribeTarget()
	{		
		// Does nothing without a target connection.
		if(targetConnection == null) {
			return;
		}
		
		if(connectionListener == null) {
			return;
		}
		
		targetConnection.addListener(connectionListener);
	}
	

	private
	void
	unsubscribeTarget()
	{
		if(targetConnection == null) {
			return;
		}
		
		if(connectionListener == null) {
			return;
		}
		
		// Mirrors subscribeTarget, so applyTarget can swap connections without leaving a listener
		// on the old one.
		targetConnection.removeListener(connectionListener);
		
	}
	
	
	private
	void
	clearTarget()
	{
		// Runs from the connection listener. The copied database and collection are cleared and
		// the listener is removed, while targetConnection and the unit keep their values.
		unsubscribeTarget();
		targetDatabase   = null;
		targetCollection = null;
	}

	
	
	/** 
	 * Table for data viewing, which also enables selection of columns for
	 * import 
	 */
	private 
	void 
	buildColumnTable(
			Composite parent) 
	{
		/** Table for viewing/filtering columns */
		
		Composite labelBox = new Composite(parent, SWT.NONE);
		// A fixed height hint of 175 for the import-options block.
		labelBox.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(-1, 175).build());
		labelBox.setLayout(GridLayoutBuilder.swtDefaults().margins(8, 8).build());
		
		Label label = new Label(labelBox, SWT.NONE);
		label.setText("Import options");
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		label.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		
		Composite tableArea = new Composite(labelBox, SWT.NONE);
		tableArea.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
		
		columnTable = (Table) WidgetFactory2.CHECKBOX_TABLE.create(tableArea);
		
		TableColumn column1 = new TableColumn(columnTable, SWT.NONE);
		column1.setText("Column name");
		
		TableColumn column2 = new TableColumn(columnTable, SWT.NONE);
		column2.setText("SQL type");
		
		TableColumn column3 = new TableColumn(columnTable, SWT.NONE);
		column3.setText("Field name");
		
		TableColumn column4 = new TableColumn(columnTable, SWT.NONE);
		column4.setText("Mongo type");
		
		// The weights total 90: the name and field columns get a third of the width each, and the
		// two type columns a sixth each.
		TableColumnLayout tableLayout = new TableColumnLayout();
		tableLayout.setColumnData(column1, new ColumnWeightData(30));
		tableLayout.setColumnData(column2, new ColumnWeightData(15));
		tableLayout.setColumnData(column3, new ColumnWeightData(30));
		tableLayout.setColumnData(column4, new ColumnWeightData(15));

		columnViewer = new CheckboxTableViewer(columnTable);
		columnViewer.setContentProvider(new ColumnListContentProvider());
		// Check states come from the column model, not from the widget.
		columnViewer.setCheckStateProvider(new ColumnCheckStateProvider(this));
		
		// block check box changes on columns that cannot be edited
		columnViewer
			.getTable()
			.addListener(
				SWT.Selection, 
				(event) -> {
					// Vetoes the check toggle of non-editable columns before the viewer applies
					// it.
					if((event.detail == SWT.CHECK 
							&& 
						!((ImportColumn) event.item.getData()).isEditable()))
					{
						event.doit = false;
					}
				});

		// add a check state listener to make sure that the internal list is modified
		columnViewer.addCheckStateListener(
				(event) -> {
						
					// If a non-editable column's check still changes, it is flipped back to its
					// previous state and nothing else happens.
					if(!((ImportColumn) event.getElement()).isEditable()) {
						event
							.getCheckable()
							.setChecked(
								event.getElement(),
								!event.getChecked());
						return;
					}
					
					// Only ImportColumnModel elements write the new state back before the field
					// list and preview are rebuilt.
					if(event.getElement() instanceof ImportColumnModel) {
						((ImportColumnModel) event.getElement()).setSelected(event.getChecked());
						refreshFieldList();
						markChanged();
					}
				});		
		
		ColumnViewerToolTipSupport.enableFor(columnViewer, ToolTip.NO_RECREATE);
		
	    TableViewerColumn colName = new TableViewerColumn(columnViewer, column1);
	    colName.setLabelProvider(new KeyMarkLabelProvider());
		
	    TableViewerColumn colType = new TableViewerColumn(columnViewer, column2);
	    colType.setLabelProvider(new ValueLabelProvider());		
	    
	    TableViewerColumn colMongoName = new TableViewerColumn(columnViewer, column3);
	    colMongoName.setLabelProvider(new HighlightLabelProvider(this));
	    // Field names and field types can be edited in place; the column name and SQL type are
	    // shown read-only.
	    colMongoName.setEditingSupport(new AliasEditingSupport(this, columnViewer));
	    
	    TableViewerColumn colMongoType = new TableViewerColumn(columnViewer, column4);
	    colMongoType.setLabelProvider(new FieldTypeLabelProvider());
	    colMongoType.setEditingSupport(new TypeEditingSupport(this, columnViewer));
	    
	    tableArea.setLayout(tableLayout);
	    
		TableViewerEditor.create(
				columnViewer, 
				new EditorActivationSupport(columnViewer), 
				40);    
	    
	    
	    /* Add a listener for check box events in table */
	    columnTable.addListener(SWT.Selection, (e)-> {
			// Any check event on the table rebuilds the field list and updates the controls.
			if(e.detail == SWT.CHECK) {
				refreshFieldList();
				updateControls();
			}
	    });
	    
		// Schema-load threads end with the column table, which is disposed along with the tab.
		columnTable.addDisposeListener((e) -> executor.shutdown());
	    
	}

	
	

	/** Data preview section */
	private 
	void 
	buildPreviewSection(
			Composite parent) 
	{
		// This local composite is a different object from the previewPanel field, which holds the
		// collapsed header.
		Composite previewPanel = new Composite(parent, SWT.None);
		previewPanel.setLayout(
				GridLayoutBuilder.defaults().extendedMargins(8, 8, 0, 8).build());		
		previewPanel.setLayoutData(
				GridDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
		
		Composite displayPanel = new Composite(previewPanel, SWT.BORDER);
		displayPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
		displayPanel.setLayout(GridLayoutBuilder.defaults().build());
		
		Composite previewHeader = new Composite(displayPanel, SWT.None);
		previewHeader.setLayout(GridLayoutBuilder.defaults().numColumns(2).extendedMargins(0, 0, 0, 1).build());
		previewHeader.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
		// The preview header, the label and the toggle button each get their own listener object
		// bound to this tab.
		previewHeader.addMouseListener(new PreviewDoubleClickListener(this));
		previewHeader.addPaintListener(e -> {
			SwtUtils.drawBorder(
					e.gc, 
					previewHeader, 
					false, 
					true, 
					false, 
					false);
		});
		
		Label previewLabel = new Label(previewHeader, SWT.NONE);
		previewLabel.setText("Output preview");
		previewLabel.setLayoutData(
				GridDataBuilder.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true,false).build());
		previewLabel.addMouseListener(new EditDoubleClickListener(this));
		
		ToolBar previewOptions = (ToolBar) WidgetFactory2.TOOLBAR.create(previewHeader);
		
		ToolItem stateToggle = new ToolItem(previewOptions, SWT.PUSH);
		stateToggle.setImage(ImageRegistry.getImage(IconName.ExpandDown));
		stateToggle.addSelectionListener(
				new ViewSelectionListener(
						this));
		
		Composite previewArea = new Composite(displayPanel, SWT.None);
		previewArea.setLayout(GridLayoutBuilder.swtDefaults().build());
		previewArea.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
		
		// Shows the documents produced by the preview pipeline.
		previewViewer = new DocumentPreview(previewArea, SWT.None);
		previewViewer.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
	}

	
	
	
	
	
	/////////////////////////////////////////////////////////////////////////////
	//							DATA MASKING
	//								START
	/////////////////////////////////////////////////////////////////////////////
	
	@Override
	public
	void
	modelChanged(Object entry) {
		// Label and dirty-state updates run on the UI thread, while the pipeline restart below
		// runs on the calling thread.
		SwtUtils.runOnUiThread(() -> {
			
			markChanged();
			
			updateMaskedCount(importUnit.getTarget().getMaskingConfigs().getConfig());

		});
		
		// restart the preview with the changed masking
		startMaskingPipeline();
	}
	
	
	
	private
	void
	bindMaskingUnit(
			MaskingUnit unit)
	{
		// The listener is removed on dispose, so masking changes no longer reach a closed tab.
		unit.addListener(this);
		
		addDisposeListener(event -> unit.removeListener(this));
	}
	
	
	@Override
	public 
	EditableTask getTaskPanel() 
	{
		return jobPanel;
	}
	

	
	private 
	void refreshMaskingState() 
	{
		// Reads the current config, which may be null, and shows its rule count.
		MaskingConfig maskingRoot =
				importUnit.getTarget().getMaskingConfigs().getConfig();
		
		updateMaskedCount(maskingRoot);
	}

	
	/////////////////////////////////////////////////////////////////////////////
	//								  DATA MASKING
	//										END
	/////////////////////////////////////////////////////////////////////////////

	

	private
	Table
	getColumnTable() 
	{
		return columnTable;
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	//							CLOSE OPERATIONS
	///////////////////////////////////////////////////////////////////////////

	/** Closes the source SQL connection in the background */
	@Override
	public 
	void 
	dispose() 
	{ 	
		// The source connection is closed on a separate thread so the UI thread does not wait on
		// it; the widgets are disposed right away.
		new Thread(this::closeSqlConnection).start();
		
		super.dispose(); 
	}

	
	
	@Override
	public 
	void 
	onClose(CloseEvent event) 
	{
		// Asks to save only when there are unsaved changes; the prompt receives the close event
		// and the task panel.
		if(unsavedChanges) {
			UnsavedChangesPrompt.promptToSaveChanges(
					this, 
					event, 
					jobPanel);
		}
	}
	

	
	@Override 
	public 
	boolean 
	closeTab(boolean skipPrompt) 
	{
		/* Check that user opts to close this tab */
		if (skipPrompt || confirmClose()) {
			// Disposing the tab item also disposes this tab, which in turn closes the SQL
			// connection.
			tabHolder.getTabItem().dispose();		
			return true;
		} else {
			return false;
		}
	}
	

	///////////////////////////////////////////////////////////////////////////
	//								STATE METHODS 
	///////////////////////////////////////////////////////////////////////////
	public 
	SqlImportTab 
	saveState() 
	{
		// Writes the unit map, dirty flag, target, task name and id, view state and job id, and
		// also the target connection id when there is one. The state constructor reads the same
		// keys back.
		SqlImportTab state = new SqlImportTab();
		saveCommonState(state);
		saveImportUnit(state);
		saveUnsavedFlag(state);
		saveTargetInfo(state);
		saveTaskName(state);
		saveTaskId(state);
		saveViewState(state);
		
		state.put(
				"importJobId",
				importBatch.getJobId());
		
		// add connection id if connected to the target
		if (targetConnection != null) {
			// Written only while a target connection is set.
			state.put("targetConnectionId", targetConnection.getId());
		}
		
		return state;
	}
	
	
	

		
	
	private
	void
	saveTargetInfo(SqlImportTab state)
	{
		// Database and collection are saved only as a pair.
		if(importUnit.getTargetDatabase() != null
				&& 
			importUnit.getTargetCollection() != null) {
			state.put("targetDatabase", importUnit.getTargetDatabase());
			state.put("targetCollection", importUnit.getTargetCollection());
		}
	}
	

	
	private 
	void 
	saveImportUnit(
			SqlImportTab state)
	{
		// The whole unit is saved as a map, which the state constructor turns back into a unit
		// with fromMap.
		state.put("importUnit", importUnit.toMap());
	}

	
	

	private 
	void 
	saveUnsavedFlag(
			SqlImportTab state)
	{
		state.put("unsavedChanges", unsavedChanges);
	}

	private 
	void 
	saveTaskName(
			SqlImportTab state)
	{
		// Jobs that have never been saved have no name, so the key is left out.
		if(jobPanel.getTaskName() == null) {
			return;
		}
		state.put("taskName", jobPanel.getTaskName());
	}



	private 
	void 
	saveTaskId(
			SqlImportTab state)
	{
		// Without a task id the key is left out, and restoring then looks up the task by name
		// only.
		if(jobPanel.getTaskId() == null) {
			return;
		}
		state.put("taskId", jobPanel.getTaskId());
	}
	


	private 
	void 
	restoreUnsavedFlag(
			SqlImportTab state)
	{
		// The value comes from the Boolean that saveUnsavedFlag writes.
		this.unsavedChanges = 
				(Boolean) state.get("unsavedChanges");
	}

	
	
	////////////////////////////////////////////////////////////////////////////
	//						REFRESH METHOD
	///////////////////////////////////////////////////////////////////////////
	
	/** Refreshes this tab */
	@Override
	public 
	void 
	refresh() 
	{
		// Uses the copied target fields, which clearTarget may have set to null after a connection
		// event.
		if (!canRefresh())
			return;
		AppWindow.getInstance().refreshCollection(
				targetConnection, 
				targetDatabase, 
				targetCollection);
	}
	
	
	
	@Override
	public 
	TabState getState() 
	{
		// The tab state is the same object that saveState builds.
		return saveState();
	}
}
