/*
 * Edits one migration job that copies SQL tables and queries into target database collections, as
 * an SWT tab with an overview list and one editor tab per opened unit. The tab keeps two jobs:
 * currentJob, which every action edits, and savedJob, the last saved state. Comparing their map
 * forms decides the asterisk in the title. The source SQL connection arrives asynchronously
 * through the app window; onConnected then builds a metadata cache and prefetches schemas on
 * short-lived single-thread executors, with results returning to the UI thread through callbacks.
 * Units come from a table chooser, custom queries, a Hackolade JSON file or a zipped mappings
 * file, and runs validate rebuilt copies of the units before handing them to the migration
 * service. getState writes the tab into a state map, and the package-private constructor rebuilds
 * the tab from that map.
 */
package t3.eldanex.gui.migration2;

import static app.utils.FutureUtils.addCallbacks;
import static t3.utils.gui.dialogs.DialogUtils.confirmYesNo;
import static t3.utils.gui.dialogs.DialogUtils.showError;
import static t3.utils.gui.dialogs.DialogUtils.showInfo;
import static t3.utils.gui.dialogs.DialogUtils.showWarning;
import static t3.utils.widgets.SwtUtils.asyncExec;
import static t3.utils.widgets.SwtUtils.runInUi;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipError;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.common.license.limits.LicenseLimits;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabsManager;
import convert.veltavio.QualifiedColumn;
import t3.veltavio.connection.ForeignKey;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlConnectionInfo;
import t3.tasks.MigrationFromSqlTask;
import app.task.DisplayNames;
import app.schedule.ui.EditableTask;
import t3.tasks.editor.EditableTaskBuilder;
import app.schedule.ui.JobKind;
import app.schedule.ui.LicenseDialogs;
import t3.tasks.editor.TaskEditorTab;
import t3.tasks.ui.TaskToolbarBuilder;
import app.schedule.ui.TaskType;
import app.schedule.ui.UnsavedChangesPrompt;
import app.utils.AppInfo;
import app.utils.ApplicationLinks;
import app.utils.CloseEvent;
import app.utils.ExceptionUtils;
import app.utils.Feature;
import app.utils.FileType;
import app.utils.NamedThread;
import app.utils.Refreshable;
import app.utils.SearchableTab;
import app.utils.TabCloseGuard;
import app.utils.TextUtils;
import app.utils.XStreamSerializer;
import t3.utils.analytics.Analytics;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.ProgressTrackerDialog;
import t3.utils.export.ui3.ConnectionPanel;
import t3.utils.export.target.TargetSelector;
import t3.utils.export.connection.ExportMessages;
import app.utils.gui.ClosableTab;
import t3.utils.gui.dialogs.MessageType;
import t3.utils.gui.dialogs.OptionDialog;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;
import app.utils.sqlexport.SqlMigrationService;
import t3.utils.data.io.DocumentTransferService;
import t3.utils.datamodel.DataModel;
import t3.utils.sqlmigration.DataModelFactory;
import t3.utils.sqlmigration.HackoladeCollection;
import t3.utils.datamodel.MetadataProvider;
import t3.utils.sqlmigration.MigrationJob;
import t3.utils.sqlmigration.MigrationUnit;
import t3.utils.datamodel.Query;
import t3.utils.datamodel.Dataset;
import t3.utils.sqlmigration.SourceType;
import t3.utils.datamodel.TableDataset;
import t3.utils.ak.errors.ErrorAnalyzer;
import t3.utils.ak.errors.ErrorReport;
import t3.utils.ak.errors.ReportFactory;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.FileDialogWrapper;
import t3.utils.widgets.FileSaveDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.aq.tabfolder.ConnectionTabContent;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.TabItemHolder;
import t3.utils.code.CodeLanguage;
import t3.utils.tutorial.TutorialTarget;

/**
 * Apart from the fields set during construction, most state is read and written on the UI thread,
 * but dispose and the prefetch callbacks also touch the connection fields from other threads,
 * which is why schemaCache, prefetchFuture and prefetching are volatile.
 */
public final class MigrationFromSqlTab
        extends ConnectionTabContent
        implements TaskEditorTab, TabCloseGuard, SearchableTab, ClosableTab, Refreshable {

    /**
     * Wraps the container tab item; title updates, the activate listener and closing all reach the
     * tab item through this holder.
     */
    private TabItemHolder tabHolder;
    /**
     * Assigned in buildUi before the run panel is created; updateTitle, hasUnsavedChanges and the
     * tab activate listener all dereference it, so buildUi must run before any of them.
     */
    EditableTask jobController;
    Composite contentArea;
    ConnectionPanel connectionPanel;
    private ControlTabFolder tabFolder;
    private ProgressOverlay schemaLoader;
    ToolItem reconnectItem;
    ToolItem unitsItem;
    ToolItem queryItem;

    /**
     * Every "selected units" action reads this viewer's structured selection and casts its
     * elements to MigrationUnit.
     */
    CheckboxTableViewer unitTable;

    /**
     * Null while disconnected; onConnected sets it, while clearConnection, disconnect and
     * loadMappings clear it.
     */
    SqlConnection sqlConnection;
    /**
     * Replaced by onConnected and cleared by clearConnection on one thread while background
     * prefetch and load tasks read it on another, hence volatile; local copies are taken before
     * use where a null check matters.
     */
    volatile MetadataProvider schemaCache;

    /**
     * Default target database for new table and query units; when empty, createUnit derives the
     * database from the table's schema instead.
     */
    private String databaseName;

    TargetSelector targetSelector;

    /// The job as it has been saved for this tab (aka the 'unmodified' job).
    private MigrationJob savedJob = null;

    ///  The current job undergoing editing.
    MigrationJob currentJob;

    /**
     * One editor per open unit tab; an entry is removed by the tab item's dispose listener, and
     * the whole map is cleared when loadMappings replaces the job.
     */
    private final Map<MigrationUnit, MigrationEditor> openTabs = new HashMap<>();

    /**
     * Kept so loadMappings and disconnect can cancel a running prefetchMetadata load.
     */
    private volatile ListenableFuture<Void> prefetchFuture;
    /**
     * Busy flag for prefetchMetadata: set before the load is submitted and cleared in both the
     * success and failure callbacks, so a second request is refused while one runs.
     */
    private volatile boolean prefetching;

    private static final String CONFIG_KEY = "MigrationFromSqlTab";

    /**
     * Creates a tab with an empty job for the given connection id
     */
    public static MigrationFromSqlTab createForUuid(Composite parent, ContainerTabItem tabItem,
                                                    UUID connectionId,
                                                    String targetDb) {
        // Starts from a new empty job; a null connection id leaves the job without a target
        // connection.
        var definition = new MigrationJob();

        if (connectionId != null) {
            definition.setConnectionId(connectionId);
        }

        // A null saved job means hasUnsavedChanges reports false until the tab is first saved.
        return create(parent, tabItem, definition, null, null, targetDb);
    }

    /**
     * Creates the tab for the given job by making a complete copy for it
     */
    public static MigrationFromSqlTab createFromJob(Composite parent, ContainerTabItem tabItem,
                                                    MigrationJob definition, MigrationFromSqlTask task) {
        // The tab edits the object returned by copy(), not the definition passed in; a second copy
        // of that becomes the saved state, so both start equal and the title shows no asterisk.
        var copy = definition.copy();
        // the saved job is a separate copy of the current job
        var savedDefinition = copy.copy();

        // The first unit's target database becomes the default for new units; an empty job yields
        // null, so createUnit falls back to the table's schema.
        String targetDatabase = copy.getUnits().isEmpty() ? null :
                copy.getUnits().get(0).getTargetDatabase();

        return create(parent, tabItem, copy, savedDefinition, task, targetDatabase);
    }

    public static MigrationFromSqlTab create(Composite parent, ContainerTabItem tabItem,
                                             MigrationJob job, MigrationJob savedJob,
                                             MigrationFromSqlTask task, String database) {
        // The last argument true makes the constructor connect the source and bind the target
        // right away.
        var instance = new MigrationFromSqlTab(parent, tabItem, job, savedJob, task, database, true);
        instance.initialize();

        TutorialTarget.MIGRATION_FROM_SQL.getInAppTutorial(tabItem.getTabContent());

        return instance;
    }

    private MigrationFromSqlTab(Composite parent, ContainerTabItem tabItem,
                                MigrationJob job, MigrationJob savedJob,
                                MigrationFromSqlTask task, String database, boolean connectOnCreate) {

        super(parent, SWT.NONE, null);

        tabHolder = new TabItemHolder(tabItem);

        // On each activation the job controller is pointed at the shell of the newly active tab
        // content, so its dialogs open over that window.
        tabItem.addActivateListener((before, after) ->
                jobController.setShell(after.getTabContent().getShell()));

        databaseName = database;

        // The job's connection id is the target connection, not the SQL source.
        setConnectionId(job.getConnectionId());

        currentJob = job;

        this.savedJob = savedJob;

        // Must precede the connection steps below, since onConnected and clearConnection use the
        // panel, tool items and unit table that the UI build creates.
        buildUi(task);

        // The restoring constructor passes false and performs both steps itself afterwards, with
        // the source connect deferred and silent.
        if (connectOnCreate) {

            // connect to the source SQL
            if (job.getSourceConnectionId() != null) {
                // Not silent: a source id with no registered connection produces an error dialog.
                connectSource(false);
            }

            // resolve/bind the target connection id (if the job defines one)
            var targetId = job.getConnectionId();
            if (targetId != null) {
                // Selects the job's target connection in the target selector; nothing happens for
                // a null id.
                bindTarget(targetId, targetSelector::select, "target");
            }
        }
    }

    /**
     * Rebuilds a tab from the map written by getState; the keys read here ("job", "savedJob",
     * "taskId", "taskName", "database", "openUnits", "selectedTabIndex", "target") match those
     * written there.
     */
    MigrationFromSqlTab(SqlMigrationTab state, TabContext context) {
        // the source connection is made after creation (see the end of this constructor)
        this(context.get("parent"),
                context.get("tabItem"),
                MigrationJob.fromMap(state.get("job")),
                state.get("savedJob") != null ? MigrationJob.fromMap(state.get("savedJob")) : null,
                (MigrationFromSqlTask) DisplayNames.getInstance().findTask(state.get("taskId"), state.get("taskName")),
                state.get("database"),
                false);

        // The task is looked up again here; when it is found, the tab is registered under the task
        // id.
        var task = DisplayNames.getInstance().findTask(state.get("taskId"), state.get("taskName"));
        if (task != null) {
            OpenTabsManager.getInstance().register(this, task.getId());
        }

        // Runs now that jobController and savedJob are restored, so the asterisk reflects whether
        // the two restored jobs differ.
        updateTitle();

        // migration units
        restoreOpenUnits(state);

        // selected tab
        int index = state.get("selectedTabIndex");
        // The index was stored after the overview and unit tabs were captured, so the unit tabs
        // must be reopened first for it to point at the same tab.
        tabFolder.setSelection(index);

        // Reads the target id written by captureTabState; nothing is selected when the key is
        // absent.
        bindTarget(state, targetSelector::select, "target");

        // Deferred and silent, so a restored tab whose source connection is no longer registered
        // opens quietly in the disconnected state.
        runDeferred(() -> connectSource(true));
    }

    /**
     * Resolves the job's source connection asynchronously. On success onConnected runs on the UI
     * thread; on failure the tab switches to disconnected and shows an error. A null id does
     * nothing.
     */
    private void connectSource(boolean silent) {

        var window = AppWindow.getInstance();
        // The id is read before the async hop, so a later change to the job does not affect this
        // attempt.
        var connectionId = currentJob.getSourceConnectionId();

        asyncExec(() -> {

            if (connectionId == null) {
                return;
            }

            var sourceRegistry = SqlConnectionManager.getInstance();

            // An id missing from the connection manager is reported unless silent; the tab state
            // is left unchanged in that case.
            if (!sourceRegistry.hasConnection(connectionId)) {
                if (!silent) {
                    String type = "source SQL";
                    showError(window.getShell(),
                            ExportMessages.getNoConnectionTitle(type),
                            ExportMessages.getNoConnectionMessage(type));
                }

            } else {
                window.connect(connectionId,
                        connection -> runInUi(this, () -> onConnected(connection)),
                        e -> runInUi(this, () -> {
                            // clearConnection also nulls the job's source connection id, so a
                            // failed connect changes the job itself.
                            clearConnection();
                            String type = "source SQL";
                            showError(window.getShell(),
                                    ExportMessages.getConnectErrorTitle(type),
                                    ExportMessages.getConnectErrorMessage(type));
                        }));
            }
        });
    }

    /**
     * An empty job as saved state makes any non-empty current job compare as changed, so a named
     * tab then shows the asterisk.
     */
    @Override
    public void resetSavedJob() {
        savedJob = new MigrationJob();
        updateTitle();
    }

    @Override
    public boolean isSaveAllowed() {
        // Always false for this tab type.
        return false;
    }

    /**
     * Updates the tab title to reflect the current saved state; asterisk in the title means
     * that there are unsaved changes.
     */
    final void updateTitle() {
        // Unnamed tasks keep their current title; refreshActions runs in every case.
        if (jobController.getTaskName() != null) {
            var tab = tabHolder.getTabItem();
            if (hasUnsavedChanges()) {
                tab.setText(jobController.getTaskName() + "*");
            } else {
                tab.setText(jobController.getTaskName());
            }
        }
        refreshActions();
    }

    private boolean hasUnsavedChanges() {
        // only named tasks track unsaved changes
        if (savedJob != null && jobController.getTaskName() != null) {
            // compare the map forms for a deep comparison
            return !savedJob.toMap(true).equals(currentJob.toMap(true));
        }
        // Also false when there is no saved job yet (e.g. a tab from createForUuid) or the task
        // has no name.
        return false;
    }


    private void buildUi(MigrationFromSqlTask task) {
        setLayout(GridLayoutBuilder.create()
                .setMargins(8, 8, 0, 5)
                .build());

        // Without a task, id, name and folder are all null, and the controller treats the job as
        // an unsaved new task.
        UUID taskId = task != null ? task.getId() : null;
        var taskName = task != null ? task.getName() : null;
        var folderId = task != null ? task.getFolderId() : null;

        // create this first, the run panel below references it
        jobController = new EditableTaskBuilder()
                .taskId(taskId)
                .taskName(taskName)
                .folderId(folderId)
                .taskType(TaskType.MIGRATION_FROM_SQL)
                .validator(this::getAllWarnings)
                .setSelectedWarningsSupplier(this::getSelectedWarnings)
                .shell(getShell())
                .taskFactory(this::createJobDefinition)
                .setCopier(this::copyJobAs)
                .onSaved((MigrationFromSqlTask created) -> {
                    // adopt the created job as the saved state
                    savedJob = created.getMigrationJob().copy();

                    // After a save both jobs are equal, so the title is set without the asterisk
                    // directly rather than through updateTitle.
                    var tabItem = tabHolder.getTabItem();
                    // A disposed tab item is not touched.
                    if (!tabItem.isDisposed()) {
                        tabItem.setText(jobController.getTaskName());
                    }
                    // Registers the tab under the id of the newly created task.
                    OpenTabsManager.getInstance().register(this, created.getId());
                    refreshActions();
                })
                .setCanRun(this::checkRunLicense)
                .setCanRunSelected(this::checkRunSelectedLicense)
                .onRun(this::runAll)
                .setRunSelected(this::runSelected)
                .setSaveMappings(this::saveMappings)
                .setLoadMappings(this::loadMappings)
                .dirtyCheck(this::hasUnsavedChanges)
                .tabItem(tabHolder)
                .closeHandler(this::tryClose)
                .build();


        // -------- tab host container --------

        var host = new Composite(this, SWT.NONE);
        // The host row grabs horizontal space only; the tab folder below takes the remaining
        // height.
        host.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrab(true, false)
                .build());
        // Two columns: the run panel on the left, the toolbar on the right.
        host.setLayout(GridLayoutBuilder.createForColumns()
                .setMargins(0, 0, 0, 5)
                .setColumns(2)
                .build());


        // -------- controls on the left side: run buttons --------

        var runPanel = new TaskToolbarBuilder()
                .standard()
                .setRunLabel("Run migration")
                .setRunSelectedLabel("Run selected units")
                .create(host, SWT.NONE, jobController);

        // The run panel grabs the spare width, which pushes the toolbar to the right edge.
        var runPanelGridData = GridDataBuilder.createFill()
                .setGrab(true, false)
                .setAlignment(SWT.FILL, SWT.FILL)
                .setSpan(0, 5)
                .build();
        runPanel.setLayoutData(runPanelGridData);
        // Whenever the run panel changes its layout, the whole tab is laid out again, but not
        // after disposal.
        runPanel.setOnLayout(() -> {
            if (!isDisposed()) {
                layout(true, true);
            }
        });

        // The toolbar is aligned to the end of the second column.
        var toolbar = (ToolBar) WidgetFactory2.TOOLBAR.create(host);
        var tbGD = GridDataBuilder.createFill()
                .setAlignment(SWT.END, SWT.FILL)
                .setSpan(0, 5)
                .build();
        toolbar.setLayoutData(tbGD);
        toolbar.setLayout(GridLayoutBuilder.createSimple().build());


        // -------- tab folder with overview + individual unit tabs --------

        tabFolder = SwtUtils.createTabFolder(this);
        tabFolder.setLayoutData(GridDataBuilder.createFill()
                .setGrab(true, true)
                .build());

        // The overview is always tab index 0; captureOpenUnits relies on this when it skips the
        // first item.
        var overviewTab = tabFolder.addTab("Overview", createOverviewTab(tabFolder));
        // TabSwitchListener gets a reference to this tab to react to switches between the overview
        // and unit tabs.
        tabFolder.addSelectionListener(new TabSwitchListener(this));
        tabFolder.setSelection(overviewTab);


        // -------- various --------

        schemaLoader = new ProgressOverlay(this);

        // populate the unit list
        unitTable.refresh();

        // apply an already available SQL connection
        if (sqlConnection != null) {
            onConnected(sqlConnection);
        }
    }



    // ----------- different tabs -----------


    private Composite createOverviewTab(Composite parent) {
        // The overview content is a MainTab bound to this tab.
        return new MainTab(this, parent, 0);
    }


    @Override
    public EditableTask getJobController() {
        return jobController;
    }


    // ----------- unit-related actions ------------

    final void addUnit() {
        // Each unit action first checks the feature, which may show its own dialog before
        // returning.
        if (!AppInfo.checkFeature(getShell(), Feature.SQL_MIGRATION)) {
            return;
        }
        // A local copy is used because disconnect, run on a background thread by dispose, can null
        // the field.
        final SqlConnection sqlConn = this.sqlConnection;
        if (sqlConn == null) {
            return;
        }

        var dialog = new TableChooserDialog(getShell(), sqlConn, true);
        dialog.setDialogTitle("Select tables to import");
        // Any result other than 0 counts as cancel.
        if (dialog.open() != 0) {
            return;
        }

        // UI thread
        List<QualifiedColumn> tables = dialog.getSelectedTables().stream()
                .map(t -> new QualifiedColumn(t.getCatalog(), t.getSchema(), t.getName()).trimmed())
                .collect(Collectors.toList());

        // fetch all the table schemas and define the new "basic" units
        var schemaFuture = prefetchSchemas(tables, Collections.emptyList());

        // Units are created only after the schemas are fetched, because createUnit builds its data
        // model from schemaCache; a failed or cancelled prefetch is only logged and adds nothing.
        addCallbacks(schemaFuture,
                v -> runInUi(this, () -> {

                    // UI thread
                    try {
                        // An exception stops the loop; units already added stay in the job, but
                        // the list refresh and title update are skipped.
                        for (QualifiedColumn f : tables) {
                            var unit = createUnit(f);
                            currentJob.addUnit(unit);
                        }

                        unitTable.refresh();
                        updateTitle();

                    } catch (Exception e) {
                        showError(getShell(), "Error", e);
                    }
                }),
                e -> Logger.error(e));
    }

    /**
     * Turns each collection in a Hackolade JSON export into a HACKOLADE unit; unlike addUnit, no
     * SQL connection is needed.
     */
    final void importHackoladeFile() {
        if (!AppInfo.checkFeature(getShell(), Feature.SQL_MIGRATION)) {
            return;
        }

        // Prompt for the exported Hackolade file; cancel if no file is chosen
        File file = new FileDialogWrapper(getShell(), "Open Hackolade JSON")
                .addFilters(FileType.JSON_FILES, FileType.ALL_FILES)
                .chooseFile();
        if (file == null) {
            return;
        }

        // The file is parsed on a background thread while a progress dialog is shown.
        ListenableFuture<List<HackoladeCollection>> newJobFuture = readHackoladeFile(file);

        addCallbacks(newJobFuture,
                collections -> runInUi(this, () -> {

                    try {
                        for (HackoladeCollection c : collections) {
                            // Target database and collection come from the Hackolade collection,
                            // and the data model is built from it.
                            var unit = new MigrationUnit(SourceType.HACKOLADE);
                            unit.setTargetDatabase(c.getDatabaseName());
                            unit.setTargetCollection(c.getCollectionName());
                            unit.setDataModel(c.toDataModel());

                            currentJob.addUnit(unit);
                        }
                        unitTable.refresh();
                        updateTitle();
                        // Logged only after every collection became a unit without an error.
                        Analytics.INSTANCE.logHackoladeSqlMigrationFileAdded();
                    } catch (Exception e) {
                        showError(getShell(), "Error while import unit creation", e);
                    }
                }),
                e -> Logger.error("Error while importing the Hackolade model", e));
    }


    /**
     * Uses a fresh single-thread executor per import; shutting it down right after submit lets the
     * thread end when the task finishes, without blocking this call.
     */
    private ListenableFuture<List<HackoladeCollection>> readHackoladeFile(File file) {

        var diag = new ProgressTrackerDialog(getShell());
        diag.setHeadingAndStatus(null, null);
        diag.setTitle("Importing migration units from the Hackolade file...");

        ListeningExecutorService exec = MoreExecutors.listeningDecorator(
                Executors.newSingleThreadExecutor(NamedThread.create("Processing Hackolade file")));

        var task = new HackoladeImportTask(this, diag, file);

        // The dialog and the file go to HackoladeImportTask, which produces the collection list.
        ListenableFuture<List<HackoladeCollection>> future = exec.submit(task);
        exec.shutdown();
        return future;
    }


    final void addCustomQuery() {
        if (!AppInfo.checkFeature(getShell(), Feature.SQL_MIGRATION)) {
            return;
        }

        // The dialog receives this tab and completes the action itself; the warning text is shown
        // because adding the unit executes the query.
        var dialog = new CustomQueryDialog(this, getShell(), "Add custom SQL query",
                CodeLanguage.SQL, true,
                "Adding this import unit will immediately execute the query. Use of destructive " +
                        "statements (e.g. ALTER, DELETE, DROP, INSERT, UPDATE) may lead to data loss.");

        dialog.open();
    }

    /**
     * Pre-fetches the schemas and foreign keys for the given tables and queries; shows a
     * progress dialog for the whole process
     */
    private ListenableFuture prefetchSchemas(List<QualifiedColumn> tables, List<String> queries) {

        // Loads schemas and foreign keys for the tables and queries on a background thread, under
        // a progress dialog.
        var progressTracker = new ProgressTrackerDialog(getShell());
        progressTracker.setHeadingAndStatus(null, null);
        progressTracker.setTitle("Fetching table schemas...");

        var operator = new MetadataLoadTask(schemaCache, tables, queries, progressTracker);
        // Cancelling the dialog only sets the operator's cancelled flag; the future itself is not
        // cancelled here.
        progressTracker.addCancelHandler(() -> operator.cancelled = true);

        ListeningExecutorService exec = MoreExecutors.listeningDecorator(
                Executors.newSingleThreadExecutor(NamedThread.create("SQL Import GUI - prefetch table schemas")));
        // The raw future carries no useful result; callers only wait for completion or failure.
        ListenableFuture future = exec.submit(operator);
        exec.shutdown();
        return future;
    }

    /// Ensures metadata is preloaded; displays a message in case of missing connection
    synchronized void prefetchMetadata(DataModel dm, Runnable op) {

        // Loads the metadata for a data model in the background and runs op on the UI thread once
        // it is complete. Without a connection, or while a load is running, the method only shows
        // a message and op never runs.
        if (sqlConnection == null) {
            showInfo(getShell(), "Not connected",
                    "No active SQL connection available. " +
                            "Please connect to a SQL database first.");
            return;
        }

        // With the method synchronized and the flag volatile, two calls cannot both start a load.
        if (prefetching) {
            showInfo(getShell(), "Busy",
                    "The tab is still busy gathering table metadata");
            return;
        }

        ListeningExecutorService exec = MoreExecutors.listeningDecorator(
                Executors.newSingleThreadExecutor(NamedThread.create("SqlImportTab - Pre-fetching table metadata")));
        // Set before submit, so the flag is already true when the callbacks can clear it.
        prefetching = true;

        prefetchFuture = exec.submit(() -> {
            // Progress messages come from the worker thread and are forwarded to the overlay on
            // the UI thread.
            loadSchemas(dm, m -> runInUi(this, () -> schemaLoader.showProgress(m)));
            return null;
        });
        exec.shutdown();

        addCallbacks(prefetchFuture,
                v -> {
                    // Cleared before the UI step, in the callback thread, in both outcomes.
                    prefetching = false;
                    runInUi(this, () -> {
                        schemaLoader.hideProgress();
                        op.run();
                    });
                },
                e -> {
                    prefetching = false;
                    runInUi(this, () -> {
                        schemaLoader.hideProgress();
                        // Cancellations from loadMappings or disconnect hide the overlay silently;
                        // other failures are logged and shown.
                        if (!(e instanceof CancellationException)) {
                            Logger.error(e);
                            showError(getShell(), "Error", e);
                        }
                    });
                });
    }

    /**
     * Loads, in order, the schemas of table datasets with their foreign keys, query schemas, and
     * then both ends of every foreign key found. A message is sent only for items not yet loaded,
     * but the load call is made for every item. Example: table A with a key to B loads A, collects
     * the key, then loads A again (no message) and B. Does nothing when the cache is null.
     */
    private void loadSchemas(DataModel dm, Consumer<String> msg) {
        var cache = schemaCache;
        // The cache is read once, so a disconnect during the load does not switch caches halfway.
        if (cache != null) {
            var sources = dm.getDatasets();

            // tables / FKs
            List<ForeignKey> fks = new ArrayList<>();

            // Keeps only the datasets of the given class; queries are picked out the same way
            // below.
            var tables = ExceptionUtils.filterByType(sources, TableDataset.class);
            for (TableDataset t : tables) {
                var table = t.getQualifiedColumn();
                if (!cache.isSchemaLoaded(table)) {
                    msg.accept("Loading schema for " + table.qualifiedName() + "...");
                }
                cache.loadSchema(table);

                // FKs, if any
                if (!cache.hasForeignKeys(table)) {
                    msg.accept("Loading foreign keys for " + table.qualifiedName() + "...");
                }
                fks.addAll(cache.getForeignKeys(table));
            }

            // queries
            var queries = ExceptionUtils.filterByType(sources, Query.class);
            for (Query q : queries) {
                String sql = q.getSql();
                if (!cache.isQueryLoaded(sql)) {
                    msg.accept("Loading schema for query: " + sql + "...");
                }
                cache.loadQuerySchema(sql);
            }

            // load the referenced tables
            List<QualifiedColumn> referencedTables = new ArrayList<>();
            for (ForeignKey fk : fks) {
                // Both ends are trimmed to their table identity before loading.
                referencedTables.add(fk.getSourceColumn().trimmed());
                referencedTables.add(fk.getTargetColumn().trimmed());
            }
            for (var table : referencedTables) {
                if (!cache.isSchemaLoaded(table)) {
                    msg.accept("Loading schema for " + table.qualifiedName() + "...");
                }
                cache.loadSchema(table);
            }
        }
    }


    /**
     * Opens an editor tab for each selected unit that has none, then selects the tab of the last
     * unit in the selection. Example: units u1, u2, u3 selected with u2 already open opens u1 and
     * u3, and u3's tab is selected.
     */
    final void showLastUnit() {
        if (!AppInfo.checkFeature(getShell(), Feature.SQL_MIGRATION)) {
            return;
        }

        List<MigrationUnit> units = getSelectedUnits();
        if (units.isEmpty()) {
            return;
        }

        // open all the selected tabs first, then activate the last one selected
        for (MigrationUnit u : units) {
            if (!openTabs.containsKey(u)) {
                openUnitTab(u);
            }
        }

        MigrationUnit u = units.get(units.size() - 1);
        var editor = openTabs.get(u);

        var item = findTabItem(tabFolder, editor);
        // No tab is selected when the editor's tab item cannot be found.
        if (item != null) {
            tabFolder.setSelection(item);
        }

        updateTitle();
    }

    private void openUnitTab(MigrationUnit u) {
        // The editor gets the unit and this tab, and it is hosted in a closable tab item.
        MigrationEditor ed = new MigrationEditor(tabFolder, u, this);
        CTabItem item = SwtUtils.createTabItem(tabFolder, SWT.NONE);
        item.setShowClose(true);
        // Each editor change updates the tab header, the unit list and the title's dirty marker.
        ed.addRefreshListener(() -> {
            updateTabTitle(u);
            unitTable.refresh();
            updateTitle();
        });
        item.setControl(ed);
        // Registered before updateTabTitle, which finds the editor through this map.
        openTabs.put(u, ed);
        item.addDisposeListener(e -> {
            // Removes by value, so the entry disappears however the tab was closed.
            openTabs.values().remove(ed);
            // Actions are refreshed only while the app window has an active connection.
            if (AppWindow.getInstance().hasActiveConnection()) {
                refreshActions();
            }
        });
        updateTabTitle(u);
    }

    /**
     * Applies the dialog's values to the selected units: a blank database, a null insertion mode
     * or a null include flag leaves that property unchanged. Example: database "sales" with a null
     * mode changes only the target database.
     */
    final void bulkEditUnits() {
        DatabaseInsertDialog diag = new DatabaseInsertDialog(getShell());
        diag.setDialogTitle("Bulk edit import units");

        if (diag.open() != 0) {
            return;
        }

        // The dialog opens even with no selection; an empty selection then changes nothing.
        List<MigrationUnit> selected = getSelectedUnits();
        if (StringUtils.isNotBlank(diag.getTargetDatabase())) {
            selected.forEach(u -> u.setTargetDatabase(diag.getTargetDatabase()));
        }
        if (diag.getInsertionMode() != null) {
            selected.forEach(u -> u.setInsertionMode(diag.getInsertionMode()));
        }
        if (diag.getIncludedInJob() != null) {
            selected.forEach(u -> u.setIncludedInJob(diag.getIncludedInJob()));
        }

        unitTable.refresh();
        updateTitle();
    }

    final void deleteSelectedUnits() {
        boolean confirmed = confirmYesNo(getShell(), "Delete import units",
                "This action will permanently delete the selected import units.\n\nAre you sure you want to proceed?");

        if (!confirmed) {
            return;
        }

        // The selection is read after the confirmation dialog has closed.
        List<MigrationUnit> units = getSelectedUnits();

        // remove the units from the import job
        for (MigrationUnit u : units) {
            // Units leave the job before their tabs close, so their dispose listeners only drop
            // the map entries.
            currentJob.removeUnit(u);
        }

        // close the mapping tabs (if any)
        for (MigrationUnit u : units) {
            var editor = openTabs.get(u);
            if (editor != null) {
                var item = findTabItem(tabFolder, editor);
                if (item != null) {
                    // Disposing the item runs its dispose listener, which removes the editor from
                    // openTabs.
                    item.dispose();
                }
            }
        }

        unitTable.refresh();
        updateTitle();
    }

    /**
     * Returns a new list on each call, built from the viewer selection in its order.
     */
    final List<MigrationUnit> getSelectedUnits() {
        return ((List<?>) unitTable.getStructuredSelection()
                .toList()).stream()
                .map(MigrationUnit.class::cast)
                .collect(Collectors.toList());
    }

    /**
     * Updates the tab header of the unit's editor tab, if open: tables show their display name,
     * other sources their name.
     */
    private void updateTabTitle(MigrationUnit unit) {

        // The title is computed even when no editor tab is open for the unit.
        Dataset source = unit.getDataModel().getMainSource();

        String title;
        if (source instanceof TableDataset) {
            title = ((TableDataset) source).getQualifiedName();
        } else {
            title = source.getName();
        }

        var editor = openTabs.get(unit);
        if (editor != null) {
            var item = findTabItem(tabFolder, editor);
            if (!SwtUtils.isDisposed(item)) {
                item.setText(title);
            }
        }
    }


    // ---------- file-related actions -----------

    private boolean loadMappings() {
        // Replaces the whole job with one read from a zipped mappings file and resets the tab
        // around it. Returns true only after a job was loaded.
        if (!AppInfo.checkFeature(getShell(), Feature.SQL_MIGRATION)) {
            return false;
        }

        // Continues when the save prompt was not cancelled, or when it was cancelled but the
        // changes were saved in the meantime.
        if (hasUnsavedChanges()) {
            CloseEvent p = new CloseEvent();
            UnsavedChangesPrompt.promptToSaveChanges(this, p, jobController);
            if (p.cancelled && hasUnsavedChanges()) {
                return false;
            }
        }

        File file = new FileDialogWrapper(getShell(), "Open Migration Mappings")
                .addFilters(FileType.MIGRATION_MAPPINGS_TSMM, FileType.ALL_FILES)
                .chooseFile();
        if (file == null) {
            return false;
        }

        MigrationJob job;

        var serializer = XStreamSerializer.newXStream();

        Object o = null;
        // The file must be a zip whose first entry is named "3t.fromsqljob"; its XML is read
        // straight from that entry as a map.
        try (var stream = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)))) {

            ZipEntry e = stream.getNextEntry();
            if (e == null) {
                throw new IllegalStateException("No migration configuration found!");
            }
            if (!e.getName().equals("3t.fromsqljob")) {
                throw new IllegalStateException("No migration job found!");
            }

            job = MigrationJob.fromMap((Map) serializer.fromXML(stream));
            if (job == null) {
                throw new IllegalStateException("Couldn't read migration job!");
            }

        } catch (ZipException | ZipError | NullPointerException | IllegalStateException e) {
            // Format problems and other failures show the same message and differ only in the log
            // text.
            showError(AppWindow.getInstance().getShell(), "Loading task",
                    "Unable to load file \n" + file.getPath(), e);
            Logger.error(e, "Failed to load task (unrecognized file format)");
            return false;

        } catch (Exception e) {
            showError(AppWindow.getInstance().getShell(), "Loading task",
                    "Unable to load file \n" + file.getPath(), e);
            Logger.error(e, "Unable to load migration job from disk (unable to load file)");
            return false;

        }

        if (job == null) {
            showError(AppWindow.getInstance().getShell(), "Loading task",
                    "Failed to load file \n" + file.getPath() + "\n\nNo migration job " +
                            "definition found.");
            return false;
        }

        // A running prefetch belongs to the old job and connection, so it is cancelled.
        if (prefetchFuture != null) {
            prefetchFuture.cancel(true);
        }

        // replace the job; the loaded job also becomes the 'saved' state (kept as a separate copy)
        savedJob = job.copy();
        // The loaded job also becomes the saved state, so the title starts without an asterisk.
        currentJob = job;

        // we replaced the job, so the 'open tabs' map no longer has valid values -> discard them
        openTabs.clear();
        // As in createFromJob, the first unit sets the default target database; an empty job sets
        // it to null.
        String targetDatabase = job.getUnits().isEmpty() ? null :
                                job.getUnits().get(0).getTargetDatabase();
        databaseName = targetDatabase;

        // close all tabs
        var tabs = tabFolder.getItems();
        // This also disposes the overview, which is added back below so it stays at index 0.
        for (var t : tabs) {
            t.dispose();
        }

        // release the previous SQL connection in the background
        if (sqlConnection != null) {
            // The field is cleared first and the old connection is closed on its own thread, so
            // the UI does not wait for the close.
            var sqlConn = sqlConnection;
            sqlConnection = null;
            new Thread(() -> {
                try {
                    sqlConn.close();
                } catch (Exception e) {
                    Logger.warn(e);
                }
            }).start();
        }

        // select the target connection
        bindTarget(job.getConnectionId(), targetSelector::select, "target");

        // add the overview tab again (it was disposed with the other tabs)
        var tab = tabFolder.addTab("Overview", createOverviewTab(tabFolder));
        // The overview is added again before the list refresh, which runs against the new job.
        tabFolder.setSelection(tab);

        // refresh the unit list
        unitTable.refresh();

        // connect to the given SQL in the connection manager
        SqlConnectionInfo connectionInfo = SqlConnectionManager.getInstance()
                .getConnection(job.getSourceConnectionId());
        // A source id unknown to the connection manager leaves the tab disconnected.
        if (connectionInfo == null) {
            // The loaded job keeps its source connection id; only the tab shows it disconnected.
            var sourceId = job.getSourceConnectionId();
            clearConnection();
            // clearConnection nulls the job's source id, so the loaded id is put back to keep the
            // job as it was read.
            currentJob.setSourceConnectionId(sourceId);
        } else {
            // Both callbacks go to the UI thread; the error path does nothing once the tab is
            // disposed.
            AppWindow.getInstance().connect(job.getSourceConnectionId(),
                    connection -> asyncExec(() -> onConnected(connection)),
                    e -> asyncExec(() -> {
                        if (isDisposed()) {
                            return;
                        }
                        showError(getShell(), "Connecting to SQL", e);
                    }));
        }

        return true;
    }

    /**
     * Writes the single-entry zip format that loadMappings reads. The saved state is not changed,
     * so an asterisk in the title stays.
     */
    private void saveMappings() {

        String path = ((FileSaveDialog) new FileSaveDialog(getShell(), "Save Migration Mappings")
                .setFileTypes(FileType.MIGRATION_MAPPINGS_TSMM, FileType.ALL_FILES))
                .chooseFile();
        if (path == null) {
            return;
        }

        try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(Paths.get(path))))) {
            // The entry name must match the name loadMappings checks.
            zos.putNextEntry(new ZipEntry("3t.fromsqljob"));

            // Note: including inactive units where the 'includedInJob' flag is false
            XStreamSerializer.newXStream()
                    .toXML(currentJob.toMap(true), zos);

        } catch (Exception e) {
            showError(getShell(), "Save Migration Mappings", e);
            return;
        }

        // Reached only when writing and closing the zip completed without an exception.
        showInfo(getShell(), "Save Migration Mapping", "Migration mapping successfully saved as \n" + path);
    }


    // ---------- methods for managing the SQL connection ------------

    final void disconnect() {
        // Cancels a running prefetch, closes the connection and logs close errors, then switches
        // to the disconnected state; dispose calls this on a background thread.
        if (prefetchFuture != null) {
            prefetchFuture.cancel(true);
        }
        if (sqlConnection != null) {
            try {
                sqlConnection.close();
            } catch (Exception e) {
                Logger.warn(e);
            }
            sqlConnection = null;
        }
        // Runs whether or not a connection existed, so the UI always ends up in the disconnected
        // state.
        clearConnection();
    }

    /**
     * Switches the tab to the connected state for the given SQL connection and checks that the
     * configured tables and queries can be resolved in it.
     */
    void onConnected(SqlConnection sc) {

        // Sets the connection and a fresh cache first, because prefetchSchemas and the
        // resolvability checks below read schemaCache.
        this.sqlConnection = sc;
        schemaCache = new MetadataProvider(sqlConnection);

        // The job's source id follows the connection, which can mark a named task as changed.
        currentJob.setSourceConnectionId(sc.getConnectionInfo().getId());

        // The UI updates go through runInUi, guarded by the widget they touch.
        runInUi(connectionPanel, () -> {
            connectionPanel.showConnection(sc.getConnectionInfo());
            contentArea.layout(true, true);
        });

        runInUi(reconnectItem, () -> reconnectItem.setEnabled(sqlConnection != null));
        runInUi(unitsItem, () -> unitsItem.setEnabled(sqlConnection != null));
        runInUi(queryItem, () -> queryItem.setEnabled(sqlConnection != null));

        // validate that the configured tables/queries actually resolve
        var queries = new ArrayList<String>();
        var tables = new ArrayList<QualifiedColumn>();

        // Only table and query main sources are checked; units with other source types are neither
        // checked nor removed.
        var units = currentJob.getUnits();
        for (var u : units) {
            var source = u.getDataModel().getMainSource();
            if (source instanceof TableDataset) {
                tables.add(((TableDataset) source).getQualifiedColumn());
            } else if (source instanceof Query) {
                queries.add(((Query) source).getSql());
            }
        }
        // When no unit has a table or query source, nothing is fetched.
        if (!tables.isEmpty() || !queries.isEmpty()) {
            var future = prefetchSchemas(tables, queries);

            addCallbacks(future,
                    v -> runInUi(this, () -> {

                        try {
                            // selectedTables and selectedQueries hold the sources that do not
                            // resolve in the new connection.
                            var selectedTables = tables.stream()
                                    .filter(t -> !schemaCache.isResolvable(t))
                                    .collect(Collectors.toList());

                            var selectedQueries = queries.stream()
                                    .filter(q -> !schemaCache.isQueryResolvable(q))
                                    .collect(Collectors.toList());

                            if (!selectedTables.isEmpty() ||
                                    !selectedQueries.isEmpty()) {

                                List<String> selected = new ArrayList<>();
                                for (var p : selectedTables) {
                                    selected.add(p.qualifiedName());
                                }
                                for (var q : selectedQueries) {
                                    // Queries are listed on one line, abbreviated to 50
                                    // characters.
                                    selected.add(StringUtils.abbreviate(TextUtils.toSingleLine(q), 50));
                                }

                                final String message = "" +
                                        "Some of the configured source tables or queries cannot be " +
                                        "resolved in the current SQL connection " +
                                        "('%s'). Do you wish to keep them in the configuration?" +
                                        "\n\n" +
                                        "The affected tables/queries are:" +
                                        "\n\n" +
                                        "%s";

                                String affected = String.join("\n", selected);
                                String text = String.format(message,
                                        sc.getConnectionInfo().describe(true),
                                        affected);

                                final String title = "Unresolvable units";

                                // Not cancellable; a result of 0 means "Remove", anything else
                                // keeps the units.
                                int remove = OptionDialog.showType(getShell(), title, text,
                                        OptionDialog.builder()
                                                .setType(MessageType.WARNING)
                                                .setButtons("Remove", "Keep")
                                                .setRemembered(false)
                                                .setCancellable(false));

                                if (remove == 0) {
                                    // remove the unresolvable units
                                    var remList = new ArrayList<MigrationUnit>();
                                    for (var u : currentJob.getUnits()) {
                                        var source = u.getDataModel().getMainSource();
                                        if (source instanceof TableDataset) {
                                            QualifiedColumn table = ((TableDataset) source).getQualifiedColumn();
                                            // Matching is by table or SQL text, so every unit
                                            // sharing an unresolvable source is removed. Example:
                                            // two units with the same SQL are both removed.
                                            if (selectedTables.contains(table)) {
                                                remList.add(u);
                                            }
                                        } else if (source instanceof Query) {
                                            Query query = (Query) source;
                                            if (selectedQueries.contains(query.getSql())) {
                                                remList.add(u);
                                            }
                                        }
                                    }
                                    for (var u : remList) {
                                        currentJob.removeUnit(u);
                                    }
                                }

                                // Runs whether the units were kept or removed.
                                updateTitle();
                                unitTable.refresh();
                            }
                        } catch (Exception e) {
                            showError(getShell(), "Error", e);
                        }
                    }),
                    e -> Logger.error(e));
        }

        // refresh the open unit editors
        for (var tab : openTabs.values()) {
            // The editors refresh at once and do not wait for the prefetch above.
            tab.refreshViews();
        }
    }

    /**
     * Used to switch to the 'disconnected' state.
     */
    private void clearConnection() {
        // Fields and the job's source id are cleared on the calling thread; the widget updates run
        // later on the UI thread.
        sqlConnection = null;
        schemaCache = null;

        currentJob.setSourceConnectionId(null);

        runInUi(this, () -> {
            connectionPanel.showDisconnected();
            contentArea.layout(true, true);

            // These read sqlConnection when the UI step runs, not when clearConnection was called.
            reconnectItem.setEnabled(sqlConnection != null);
            unitsItem.setEnabled(sqlConnection != null);
            queryItem.setEnabled(sqlConnection != null);

            unitTable.refresh();

            // forward the disconnected state to the open unit editors
            for (var tab : openTabs.values()) {
                tab.refreshViews();
            }
        });
    }


    // ----------- whole-job related actions -------------

    @Override
    public void dispose() {
        // The connection is closed on a background thread, and widget disposal continues right
        // away.
        new Thread(this::disconnect).start();
        super.dispose();
    }

    private boolean checkRunLicense() {
        // The license is checked against the count from getAllUnits; the selected variant below
        // counts the selected rows.
        int units = currentJob.getAllUnits().size();
        return LicenseDialogs.checkLicense(getShell(), units, JobKind.JOB_EXECUTION);
    }

    private boolean checkRunSelectedLicense() {
        int units = getSelectedRows().size();
        return LicenseDialogs.checkLicense(getShell(), units, JobKind.JOB_EXECUTION);
    }

    private void runSelected() {
        runUnits(getSelectedUnits());
    }

    private void runAll() {
        runUnits(currentJob.getAllUnits());
    }

    /**
     * Runs the given units: they are rebuilt from their maps and validated, the first warning
     * stops the run, and then the feature and license checks apply. A limited license shows a
     * notice, but the run still goes ahead.
     */
    private void runUnits(List<MigrationUnit> units) {

        // work on copies of the individual units
        units = units.stream().map(u -> MigrationUnit.fromMap(u.toMap())).collect(Collectors.toList());

        // Validation covers only the rebuilt units, against the currently selected target.
        var warnings = currentJob.validate(
                targetSelector.getSource(), this::validateUnit, units);
        if (!warnings.isEmpty()) {
            // show the first warning and stop
            var w = warnings.get(0);
            showWarning(getShell(), w.title, w.description);
            return;
        }

        if (!AppInfo.checkFeature(getShell(), Feature.SQL_MIGRATION)) {
            return;
        }

        // up-sell
        if (LicenseLimits.isLimited()) {
            // Only informs; it does not return.
            showUltimateLimit(getShell());
        }

        try {
            var window = AppWindow.getInstance();

            // The shell supplier is read when the service asks for it, which gives the folder's
            // current shell.
            var sqlService = new SqlMigrationService(window.getTaskService(),
                    new DocumentTransferService(),
                    () -> tabFolder.getShell());

            sqlService.importFromSql(units, currentJob, false);
            window.notifyChange();

        } catch (Exception e) {
            // Errors are logged and shown; the window is notified of a change only after a run
            // that did not throw.
            Logger.warn(e);
            showError(getShell(), "Error during import", e.getMessage(), e);
        }
    }

    /**
     * Supplies the job controller's validator with the descriptions of the warnings for all units.
     */
    private List<String> getAllWarnings() {
        var warnings = currentJob.validate(
                targetSelector.getSource(), this::validateUnit, currentJob.getAllUnits());
        return warnings.stream().map(w -> w.description).collect(Collectors.toList());
    }

    /**
     * Same as getAllWarnings, but for the selected units only.
     */
    private List<String> getSelectedWarnings() {
        var warnings = currentJob.validate(
                targetSelector.getSource(), this::validateUnit, getSelectedUnits());
        return warnings.stream().map(w -> w.description).collect(Collectors.toList());
    }

    /**
     * Same selection as getSelectedUnits; used for the license count of a selected run.
     */
    private List<MigrationUnit> getSelectedRows() {
        return ((List<?>) unitTable.getStructuredSelection()
                .toList()).stream()
                .map(MigrationUnit.class::cast)
                .collect(Collectors.toList());
    }

    private MigrationUnit createUnit(QualifiedColumn table) {
        var unit = new MigrationUnit();

        // infer target DB & collection from source table
        if (Strings.isNullOrEmpty(databaseName)) {
            // Without a default database, the schema names the target database, and an empty
            // schema falls back to getTable(). Example: schema "dbo" gives "dbo"; with
            // databaseName "shop" every unit gets "shop".
            unit.setTargetDatabase(Strings.isNullOrEmpty(table.getSchema()) ?
                    table.getTable() : table.getSchema());
        } else {
            unit.setTargetDatabase(databaseName);
        }
        unit.setTargetCollection(table.getColumn());

        // Builds the model from schemaCache, so the table's schema should already be loaded, as
        // addUnit does before calling this.
        unit.setDataModel(new DataModelFactory(schemaCache)
                .modelForTable(table));

        return unit;
    }

    final MigrationUnit createCustomQueryUnit(String query) {
        var unit = new MigrationUnit();
        unit.setTargetDatabase(databaseName);
        // A query unit starts with an empty collection name, to be set in its editor.
        unit.setTargetCollection("");
        unit.setDataModel(new DataModel(new Query("custom_query", query)));

        // Loads the model's metadata through the current schemaCache right after creation.
        new DataModelFactory(schemaCache).loadModel(unit.getDataModel());

        return unit;
    }

    private MigrationFromSqlTask createJobDefinition(String taskName, boolean resetTaskId) {

        // For a new task id, the job copied for the new task becomes the current job, and the unit
        // list is pointed at its units.
        if (resetTaskId) {
            currentJob = currentJob.copyForNewTask();
            unitTable.setInput(currentJob.getUnits());
        }

        // this is either the newly created copy or the existing current job
        MigrationJob definition = currentJob.copy();

        // The task gets its own copy, so later edits in the tab do not change it.
        return new MigrationFromSqlTask(taskName, definition);
    }

    /**
     * Builds a new task containing only the selected units, rebuilt from their maps and all marked
     * as included. Example: of 5 units, 2 selected, one of them excluded, the copy gets both, both
     * included.
     */
    private MigrationFromSqlTask copyJobAs(String taskName) {
        MigrationJob definition = currentJob.copy();
        // remove all units from the copy
        var allUnits = new ArrayList<>(definition.getUnits());
        // The unit list is copied before removing, because the removal changes the job's own list.
        allUnits.forEach(definition::removeUnit);

        // only the selected units are added to the copy
        getSelectedUnits().stream()
                .map(u -> MigrationUnit.fromMap(u.toMap()))
                .peek(u -> u.setIncludedInJob(true))
                .forEach(definition::addUnit);

        return new MigrationFromSqlTask(taskName, definition);
    }

    /**
     * Looks for the tab item that hosts the given control. The tab item is {@code null} if it
     * cannot be found.
     */
    private static CTabItem findTabItem(CTabFolder folder, Control c) {
        // Compares by identity and skips disposed items.
        if (c == null) {
            return null;
        }
        for (var tab : folder.getItems()) {
            if (!SwtUtils.isDisposed(tab) && tab.getControl() == c) {
                return tab;
            }
        }
        return null;
    }


    // ----------- getters / methods for forwarding some methods to the JobController  -----------


    /**
     * Returns the current SQL connection, or null if not connected
     */
    SqlConnection getSqlConnection() {
        return sqlConnection;
    }

    /**
     * Returns the meta data provider, if the tab is connected to SQL
     */
    MetadataProvider getSchemaCache() {
        return schemaCache;
    }

    /**
     * Validates the given data model; falls back to the empty report for a null model or a
     * failed validation.
     */
    ErrorReport validateUnit(DataModel model) {
        // Runs the error analyzer against the current cache, which is null while disconnected. Any
        // exception is logged and falls through to the EMPTY report, so a failed analysis does not
        // block the job.
        if (model != null) {
            try {
                return new ErrorAnalyzer(getSchemaCache()).analyze(model);
            } catch (Exception e) {
                Logger.error("Failed configuration validation", e);
            }
        }

        return ReportFactory.EMPTY.get(model);
    }

    @Override
    public void checkBeforeClose(CloseEvent p) {
        // The prompt appears only with unsaved changes, and it may mark the event as cancelled.
        if (hasUnsavedChanges()) {
            UnsavedChangesPrompt.promptToSaveChanges(MigrationFromSqlTab.this, p, jobController);
        }
    }

    @Override
    public boolean tryClose(boolean force) {
        // With force set, the confirmation is skipped and the tab item is disposed at once.
        if (!force && !confirmClose()) {
            return false;
        }
        tabHolder.getTabItem().dispose();
        return true;
    }

    /**
     * Static; the notice text is built from the product name passed in by showLimitNotice.
     */
    public static void showUltimateLimit(Shell shell) {
        LicenseLimits.showLimitNotice(shell,
                "This migration is limited to 1,000 documents per collection",
                product -> "Your " + product + " grants you access to all Ultimate features, " +
                        "including SQL Migration with a limit of 1,000 documents per collection/view.\n\n" +
                        "To import tables of unlimited size or to learn more about our Ultimate license, " +
                        "get in touch with our Sales team at " +
                        ApplicationLinks.SALES.getContact() + ".",
                "migration_from_sql_1000_documents_limit");
    }

    /**
     * Captures everything the restoring constructor reads. Task name, task id, saved job, database
     * and target are written only when non-null; "job", "openUnits" and "selectedTabIndex" are
     * always written.
     */
    public final SqlMigrationTab getState() {
        var state = new SqlMigrationTab();

        // task details
        if (jobController.getTaskName() != null) {
            state.put("taskName", jobController.getTaskName());
        }
        if (jobController.getTaskId() != null) {
            state.put("taskId", jobController.getTaskId());
        }

        // logical job definition
        // Note: include inactive units
        state.put("job", currentJob.toMap(true));

        if (savedJob != null) {
            state.put("savedJob", savedJob.toMap(true));
        }

        // target database
        if (databaseName != null) {
            state.put("database", databaseName);
        }

        // items from the tab folder
        captureOpenUnits(state);
        captureTabState(state);
        // Stored after the unit tabs so a restore can reopen them before selecting.
        state.put("selectedTabIndex", tabFolder.getSelectionIndex());

        return state;
    }

    /**
     * Keeps the chosen target connection under "target", where bindTarget finds it on restore.
     */
    private void captureTabState(SqlMigrationTab state) {
        // Without a chosen target, no key is written, and a restore selects nothing.
        var target = targetSelector.getSource();
        if (target != null) {
            state.put("target", target.getUuid().toString());
        }
    }

    /**
     * Chooses the connection kept under the key in the saved state, if any.
     */
    private void bindTarget(SqlMigrationTab state, Consumer<UUID> select, String key) {
        // A missing key does nothing; a stored value must parse as a UUID.
        String id = state.get(key);
        if (id != null) {
            bindTarget(UUID.fromString(id), select, key);
        }
    }

    /**
     * Chooses the connection of the job for the given role ("target"); none is chosen for a null
     * id.
     */
    private void bindTarget(UUID connectionId, Consumer<UUID> select, String role) {
        // Logs the role and connection id before selecting.
        if (connectionId != null) {
            Logger.debug("Binding the {} connection {}", role, connectionId);
            select.accept(connectionId);
        }
    }

    private void captureOpenUnits(SqlMigrationTab state) {
        // migration units - open migration tabs

        List<Integer> openUnits = new ArrayList<>();

        var tabs = tabFolder.getItems();
        // Stores the job index of each open editor in tab order. Example: tabs Overview, unit 3,
        // unit 0 give [3, 0]. A control that is not an editor is logged and skipped, as is a unit
        // no longer in the job.
        for (int i = 1; i < tabs.length; i++) { // skip first, Overview
            CTabItem tab = tabs[i];
            MigrationEditor c = null;
            try {
                c = (MigrationEditor) tab.getControl();
            } catch (ClassCastException e) {
                Logger.error("Error capturing open mappings", e);
            }
            if (c != null) {
                // open units are stored by their index in the job
                int index = currentJob.getUnits().indexOf(c.getContext());
                if (index >= 0) {
                    openUnits.add(index);
                }
            }
        }

        // An empty list is still written, so restoreOpenUnits always finds the key.
        state.put("openUnits", openUnits);
    }

    private void restoreOpenUnits(SqlMigrationTab state) {
        // open migration tabs
        List<Integer> openUnits = state.get("openUnits");
        // Reopens the tabs in the saved order; the indexes refer to the units of the job restored
        // from "job".
        for (int i : openUnits) {
            openUnitTab(currentJob.getUnits().get(i));
        }
    }

    @Override
    public void onShare() {
        // Shares the task by its id only when canShare allows it.
        if (!canShare()) {
            return;
        }
        AppWindow.getInstance()
                .shareTask(jobController.getTaskId());
    }

    @Override
    public TabState getStateMap() {
        // The state map is the same one getState builds.
        return getState();
    }
}
