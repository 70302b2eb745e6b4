/*
 * An SWT tab that edits a MigrationJob: a list of export units, each a database and collection
 * read through a source connection and written to SQL through a target connection or to files. The
 * static factories build or copy a job and call the private constructor, which starts a
 * title-refresh timer, builds the toolbar and overview, and connects the source and, if the job
 * asks for it, the target. Editing methods change the live job, open or close one
 * MigrationMappingEditor tab per unit, and call markDirty. A periodic timer then redraws the
 * title, adding an asterisk when the job's map differs from the saved baseline. captureState and
 * the state constructor save and restore the job, the open unit tabs and the selected tab through
 * string keys.
 */
package t3.eldanex.gui.migration;

import com.google.common.base.Strings;
import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipError;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.pmw.tinylog.Logger;

import t3.common.license.limits.LicenseLimits;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabsManager;
import convert.veltavio.SqlFormat;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlConnectionInfo;
import app.task.DisplayNames;
import app.task.MigrationToSqlTask;
import app.task.AbstractTask;
import app.schedule.ui.EditableTask;
import t3.tasks.editor.EditableTaskBuilder;
import app.schedule.ui.JobKind;
import app.schedule.ui.LicenseDialogs;
import app.schedule.ui.SelectionBinding;
import t3.tasks.editor.TaskEditorTab;
import app.schedule.ui.TaskTabHost;
import t3.tasks.ui.TaskToolbarBuilder;
import app.schedule.ui.TaskType;
import app.schedule.ui.UnsavedChangesPrompt;
import app.utils.AppInfo;
import app.utils.ApplicationLinks;
import app.utils.CloseEvent;
import app.utils.Feature;
import app.utils.FileType;
import app.utils.Refreshable;
import app.utils.SearchableTab;
import app.utils.TabCloseGuard;
import app.utils.XStreamSerializer;
import app.utils.connman.OpenConnection;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.SqlFeatureType;
import t3.utils.export.connection.ConnectionPicker;
import t3.utils.export.connection.ExportMessages;
import t3.utils.export.ui3.ConnectionPanel;
import app.utils.gui.ClosableTab;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.data.io.DocumentTransferService;
import t3.utils.data.io.incremental.ActiveOperationRegistry;
import app.utils.sqlexport.ExportUnit;
import app.utils.sqlexport.MigrationJob;
import app.utils.sqlexport.SqlExportTarget;
import app.utils.sqlexport.SqlMigrationService;
import app.utils.sqlexport.RecordSessionContext;
import app.utils.sqlexport.ValidationMessage;
import app.utils.sqlexport.mongomappings.CollectionMapping;
import app.utils.sqlexport.mongomappings.ObjectStorageMode;
import t3.utils.sqlexport.naming.SchemaNaming;
import app.utils.sqlexport.schema.IdSchema;
import app.utils.sqlexport.schema.SchemaField;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.FileDialogWrapper;
import t3.utils.widgets.FileSaveDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.widgets.tabfolder.ConnectionTab;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.TabItemHolder;
import t3.utils.tutorial.TutorialTarget;

/**
 * Keeps two jobs: job, which the user edits, and savedJob, the baseline from the last save or
 * load; the tab counts as modified only when their toMap forms differ.
 */
public final class MigrationToSqlTab2
        extends ConnectionTab
        implements TaskEditorTab, TabCloseGuard, SearchableTab, ClosableTab, Refreshable {

    private static final String CONFIG_KEY = "MigrationToSqlTab";

    private TabItemHolder tabWrapper;
    /**
     * Built in buildUi with callbacks into this tab for run, validation, save, load and close;
     * null until buildUi runs inside the constructor.
     */
    EditableTask task;
    Composite contentArea;
    ConnectionPanel structureView;
    ConnectionPicker connectionSource;
    private ControlTabFolder tabFolder;
    CheckboxTableViewer unitViewer;

    /**
     * Open target connection, or null while disconnected; set by useTargetConnection and cleared
     * by clearTargetConnection, disconnectTarget and openMappings.
     */
    SqlConnection sqlConnection;
    /**
     * Table names cached from the target when it connects; reset to an empty list on disconnect or
     * load, so renameUnit then offers no tables.
     */
    private List<String> tables;
    /**
     * Baseline for the dirty check; while it is null, isModified always returns false.
     */
    private MigrationJob savedJob;
    MigrationJob job;
    /**
     * Holds an entry for each unit that has an open editor tab; the tab's dispose listener removes
     * the entry when the tab closes.
     */
    final Map<ExportUnit, MigrationMappingEditor> editors;

    /**
     * Set by markDirty and cleared by flushPendingUpdate, so many edits between timer ticks lead
     * to one title update.
     */
    private final AtomicBoolean updatePending;
    private ExportTab overviewTab;

    // --- Factory & Construction ---

    public static MigrationToSqlTab2 createFromConnection(Composite parent, ContainerTabItem tabWrapper, OpenConnection connection, List<Pair<String, String>> selectedContainerNamesList) {
        MigrationJob job = new MigrationJob();
        // The default output folder sits under the user's home, e.g. a home of /home/ana gives
        // /home/ana/Documents/migration.
        job.setOutputDirectory(System.getProperty("user.home") + File.separator + "Documents" + File.separator + "migration");
        
        if (connection != null) {
            job.setSourceInfo(connection.getInfo());

            for (Pair<String, String> selectedContainerNames : selectedContainerNamesList) {
                String database = selectedContainerNames.getFirst();
                String collection = selectedContainerNames.getSecond();

                // Pairs with a blank database or a null or empty collection are skipped; a
                // collection of only spaces still passes, because only the database check trims
                // whitespace.
                if (StringUtils.isNotBlank(database) && !Strings.isNullOrEmpty(collection)) {
                    ExportUnit unit = ExportUnit.create(job, database, collection);
                    job.addUnit(unit);
                }
            }
        }

        // With no baseline and no task model, the new tab is unnamed and never shows as modified
        // until it is saved.
        MigrationToSqlTab2 tab = create(parent, tabWrapper, job, null, null);
        // Deferred so the UI exists first; reloadJob scans every unit and blocks on each scan in
        // turn.
        tab.runDeferred(tab::reloadJob);
        return tab;
    }

    public static MigrationToSqlTab2 createFromJob(Composite parent, ContainerTabItem tabItem, MigrationJob job, MigrationToSqlTask taskModel) {
        MigrationJob copy = job.copy();
        // Two separate copies, so edits never touch the caller's job and the baseline starts equal
        // to the working job, which makes the tab open unmodified.
        MigrationJob copy2 = copy.copy();
        return create(parent, tabItem, copy, copy2, taskModel);
    }

    public static MigrationToSqlTab2 create(Composite parent, ContainerTabItem tabItem, MigrationJob job, MigrationJob savedJob, MigrationToSqlTask taskModel) {
        MigrationToSqlTab2 tab = new MigrationToSqlTab2(parent, tabItem, job, savedJob, taskModel, true);
        tab.initState();

        TutorialTarget.MIGRATION_TO_SQL.getInAppTutorial(tabItem.getTab());

        return tab;
    }

    public void reloadJob() {
        // Each unit's scan is skipped when the source is not connected, so a new tab without a
        // live source loads no mappings here.
        loadAllUnitMetadata(job);
        notifyChanged();
    }

    private MigrationToSqlTab2(Composite parent, ContainerTabItem tabItem, MigrationJob job, MigrationJob savedJob, MigrationToSqlTask task, boolean connectOnOpen) {
        super(parent, SWT.NONE, null);

        this.tabWrapper = new TabItemHolder(tabItem);
        // The lambda reads this.task only when the listener fires; the field itself is assigned
        // later in this constructor by buildUi.
        tabItem.addListener((t, ti) -> this.task.setShell(ti.getTab().getShell()));

        this.job = job;
        this.savedJob = savedJob;

        UUID sourceId = job.getSourceId();
        this.setSourceId(sourceId);

        this.editors = new HashMap<>();
        this.tables = Collections.emptyList();
        this.updatePending = new AtomicBoolean(false);

        // The timer starts before the UI is built; its first run comes 500 ms later, by which time
        // buildUi has finished.
        this.startPeriodicUpdate();
        this.buildUi(task);
        // The restoring constructor passes false and reconnects from saved state itself, so
        // connections are not opened twice.
        if (connectOnOpen) {
            if (sourceId != null) {
                connectTo(sourceId, info -> this.connectionSource.setConnection(info), "source");
            }
            // The target connects at open only for auto-connect jobs; the non-silent call shows an
            // error if the saved target id is no longer registered.
            if (job.isAutoConnect()) {
                UUID targetId = job.getTargetId();
                if (targetId != null) {
                    connectTarget(false);
                }
            }
        }
    }

    /**
     * Restores a tab from a saved map: "job", "savedJob", "taskId", "taskName", "openUnits" and
     * "selectedTabIndex" come from state, and "parent" and "tabItem" come from appData.
     */
    MigrationToSqlTab2(MigrationToSqlTab state, TabContext appData) {
        this((Composite) appData.get("parent"),
             (ContainerTabItem) appData.get("tabItem"),
             MigrationJob.fromMap((Map) state.get("job")),
                                  state.get("savedJob") != null
                                  ? MigrationJob.fromMap((Map) state.get("savedJob"))
                                  : null,
                                  (MigrationToSqlTask) DisplayNames.getInstance().findTask((UUID) state.get("taskId"), (String) state.get("taskName")),
                                  false);

        // register tab
        AbstractTask storedTask = DisplayNames.getInstance().findTask((UUID) state.get("taskId"), (String) state.get("taskName"));
        // Only a task that can still be found is registered with the open-tabs manager; otherwise
        // the tab stays linked to no stored task.
        if (storedTask != null) {
            OpenTabsManager.getInstance().register(this, storedTask.getId());
        }
        updateTabTitle();

        // Editor tabs are reopened before the saved selection index is applied, because that index
        // counts them after the overview at position 0.
        this.restoreOpenUnits(state);

        // restore the current selected tab
        int selectedIndex = (Integer) state.get("selectedTabIndex");
        tabFolder.setSelection(selectedIndex);

        // Once the source is connected, each reopened editor reloads its mappings asynchronously,
        // since they could not be scanned without a connection.
        connectTo(state, info -> {
                      connectionSource.setConnection(info);
                      for (MigrationMappingEditor mappingEditor : editors.values()) {
                          mappingEditor.loadMappingsAsync(true);
                      }
                  }, "source");
         
        // connect target
        runWhenReady(() -> {
            // Runs silently during restore, so a target that has been removed leaves the tab
            // disconnected without showing an error dialog.
            if (job.isAutoConnect()) {
                connectTarget(true);
            }
         });
    }

    /**
     * Runs on the display thread and does nothing without a target id; an id the connection
     * manager does not know gives an error unless silent, and a known id is connected through the
     * app window, with both callbacks handed back to the display thread.
     */
    private void connectTarget(boolean silent) {
        AppWindow window = AppWindow.getInstance();
        final UUID targetId = job.getTargetId();
        SwtUtils.runOnDisplay(() -> {
            if (targetId == null) {
                return;
            }
            if (!SqlConnectionManager.getInstance().hasConnection(targetId)) {
                if (!silent) {
                    DialogUtils.showError(window.getShell(),
                        ExportMessages.getNoConnectionTitle("target SQL"),
                        ExportMessages.getNoConnectionMessage("target SQL"));
                }
                return;
            }

            window.connect(targetId,
                           sqlConnection -> {
                               // The connect callbacks can arrive off the UI thread, so widget
                               // updates are posted back to the display.
                               SwtUtils.runOnDisplay(() -> {
                                                useTargetConnection(sqlConnection);
                                                // The overview can be disposed and replaced, as
                                                // openMappings does, so it is checked before it is
                                                // updated.
                                                if (!SwtUtils.isDisposed(overviewTab)) {
                                                    overviewTab.updateTargetEditing();
                                                }
                                            });
                           },
                           throwable -> {
                               SwtUtils.runOnDisplay(() -> {
                                                // A failed connect also clears the target id stored
                                                // in the job, so the job no longer names that
                                                // target.
                                                clearTargetConnection();
                                                DialogUtils.showError(window.getShell(),
                                                    ExportMessages.getConnectErrorTitle("target SQL"),
                                                    ExportMessages.getConnectErrorMessage("target SQL"));
                                            });
                           });
        });
    }

    public OpenConnection getSourceConnection() {
        return this.connectionSource.getConnection();
    }

    public SqlConnection getTargetConnection() {
        return this.sqlConnection;
    }

    // --- TaskEditorTab ---

    @Override
    public void resetSavedJob() {
        // Replacing the baseline with an empty job makes any job that differs from an empty one
        // count as modified, and markDirty then adds the asterisk.
        this.savedJob = new MigrationJob();
        this.markDirty();
    }

    @Override
    public boolean isDuplicable() {
        return false;
    }

    @Override
    public boolean isSaveAllowed() {
        return false;
    }

    // --- Dirty State ---

    final void markDirty() {
        // Raises the flag first so the next timer tick refreshes the title, then tells listeners
        // right away.
        this.updatePending.set(true);
        this.notifyChanged();
    }

    private void updateTabTitle() {
        // Unnamed tasks keep their title; a task named "Nightly" shows as "Nightly*" while
        // modified.
        if (task.getName() != null && !isDisposed()) {
            if (isModified()) {
                tabWrapper.getCallbacks().setText(task.getName() + "*");
            } else {
                tabWrapper.getCallbacks().setText(task.getName());
            }
        }
    }

    private boolean isModified() {
        // A task that was never saved, or has no baseline, is never reported as modified, so close
        // and load prompts are skipped for it.
        if (savedJob == null || task.getName() == null) {
            return false;
        }
        // Compares the full map form, so any change in the job, even a changed target id after a
        // reconnect, marks the tab as modified.
        return !savedJob.toMap().equals(job.toMap());
    }

    /**
     * Use a timer to debounce actual updating of the ui.
     */
    private void startPeriodicUpdate() {
        // A daemon timer that fires every 500 ms after a 500 ms delay; it does not keep the JVM
        // alive and is cancelled when the tab is disposed.
        Timer timer = new Timer("Migration To SQL Tab - Periodic Update", true);
        timer.schedule(new TitleUpdateTask(this, timer), 500, 500);
        this.addDisposeListener(e -> timer.cancel());
    }

    final void flushPendingUpdate() {
        // getAndSet reads and clears the flag in one step, so marks made before this tick become
        // one update and a mark made after it waits for the next tick.
        if (updatePending.getAndSet(false)) {
            SwtUtils.runIfAlive(this.updatePending, this::updateTabTitle);
        }
    }

    private void buildUi(@Nullable MigrationToSqlTask task) {
        this.setLayout(GridLayoutBuilder.gridLayout().build());
        UUID taskId = null;
        String taskName = null;
        UUID folderId = null;
        // A null task means a new, unsaved tab, so its id, name and folder stay null.
        if (task != null) {
            taskId = task.getId();
            taskName = task.getName();
            folderId = task.getFolderId();
        }

        // Connects the toolbar's generic task actions to this tab: run and run-selected call
        // computeMappings, validation collects messages from job.validate, and load and save use
        // the mapping-file methods.
        this.task = new EditableTaskBuilder()
                       .taskId(taskId)
                       .taskName(taskName)
                       .folderId(folderId)
                       .taskType(TaskType.MIGRATION_TO_SQL)
                       .setRunConfirm(this::confirmRun)
                       .validator(this::getAllDescriptions)
                       .setSelectedWarningsSupplier(this::getSelectedDescriptions)
                       .shell(this.getShell())
                       .taskFactory(this::createTask)
                       .setCopier(this::createTaskFromSelection)
                       .onSaved((MigrationToSqlTask task1) -> {
                                        MigrationJob newJobState = task1.getJob();
                                        // After a save the baseline becomes a copy of the saved
                                        // job, so isModified turns false and the asterisk goes
                                        // away.
                                        this.savedJob = newJobState.copy();

                                        ContainerTabItem wrapper = this.tabWrapper.getCallbacks();
                                        if (!wrapper.isDisposed()) {
                                            wrapper.setText(this.task.getName());
                                        }

                                        // Registers under the id of the task just saved, which a
                                        // first save assigns.
                                        OpenTabsManager.getInstance().register(this, task1.getId());

                                        this.notifyChanged();
                                    })
                       .setCanRun(this::confirmExportAll)
                       .setCanRunSelected(this::confirmExportSelected)
                       .onRun(this::getAllUnitMappings)
                       .setRunSelected(this::getSelectedUnitMappings)
                       .setLoadMappings(this::openMappings)
                       .setSaveMappings(this::saveMappings)
                       .dirtyCheck(this::isModified)
                       .tabItem(this.tabWrapper)
                       .closeHandler(this::close)
                       .build();

        // Top bar: header and buttons
        Composite topBar = new Composite(this, SWT.NONE);
        topBar.setLayoutData(GridDataBuilder.gridData().grab(true, false).build());
        topBar.setLayout(GridLayoutBuilder.gridLayout().setSpacing(8, 5).setColumns(2).build());
        List<SelectionBinding> bindings = new ArrayList<>();
        bindings.add(new SelectionBinding(
                "General export settings",
                ImageRegistry.get(IconName.CogWheel),
                e -> {
                    // The dialog starts from the job's current incremental flag and from whether
                    // any unit is feature-restricted.
                    MigrationOptionsDialog dialog = new MigrationOptionsDialog(
                            this.getShell(),
                            this.job.isIncremental(),
                            this.job.getUnits().stream().anyMatch(ExportUnit::isFeatureRestricted));
                    if (dialog.open() == Dialog.OK) {
                        boolean newIncremental = dialog.isShowIncremental();
                        this.job.setIncremental(newIncremental);
                        // Each open editor is told whether to show its monitor so it matches the
                        // new incremental setting.
                        for (MigrationMappingEditor editor : this.editors.values()) {
                            editor.setMonitorVisible(newIncremental);
                        }
                        this.markDirty();
                    }
                }));
        TaskToolbarBuilder toolbarRows = new TaskToolbarBuilder()
                .standard()
                .setRunLabel("Run migration")
                .setRunSelectedLabel("Run selected units")
                .setExtraItems(bindings);
        TaskTabHost toolBar = toolbarRows
                .create(topBar, SWT.NONE, this.task);
        toolBar.setLayoutData(GridDataBuilder.gridData().grab(true, false).align(SWT.FILL, SWT.FILL).build());
        // A change in the toolbar's layout relays out the whole tab, unless the tab has already
        // been disposed.
        toolBar.setOnLayout(() -> {
            if (this.isDisposed()) {
                return;
            }
            this.layout(true, true);
        });

        ToolBar accessories = WidgetFactory2.TOOLBAR.createToolBar(topBar);
        accessories.setLayoutData(GridDataBuilder.gridData().align(SWT.END, SWT.FILL).build());
        accessories.setLayout(GridLayoutBuilder.rowLayout().build());

        // content area and structure view
        Composite bottomBar = new Composite(this, SWT.NONE);
        bottomBar.setLayoutData(GridDataBuilder.gridData().grab(true, true).build());
        bottomBar.setLayout(GridLayoutBuilder.gridLayout().setMargins(8, 8, 5, 8).build());

        // content panes
        tabFolder = SwtUtils.createTabFolder(bottomBar);
        tabFolder.setLayoutData(GridDataBuilder.gridData().grab(true, true).build());

        // Nothing in this class assigns unitViewer, structureView, contentArea or
        // connectionSource, so they must be set while the overview is being created, before
        // refresh uses unitViewer below.
        overviewTab = createOverview(tabFolder);

        CTabItem item = tabFolder.addTab("Overview", overviewTab);
        tabFolder.addSelectionListener(new RefreshButtonListener(this));

        tabFolder.setSelection(item);

        unitViewer.refresh();

        if (sqlConnection != null) {
            useTargetConnection(sqlConnection);
        }
    }

    private ExportTab createOverview(Composite parent) {
        return new ExportTab(this, parent, SWT.NONE);
    }

    final void useActiveTargetConnection() {
        // The connection manager picks a connection for this feature; a null result leaves the
        // target and the dirty state unchanged.
        SqlConnection connection = AppWindow.getInstance().getConnectionManager().selectSqlConnection(SqlFeatureType.MIGRATION_TO_SQL);
        if (connection != null) {
            this.useTargetConnection(connection);
            this.markDirty();
        }
    }

    /**
     * Close errors are only logged; with closeTarget false, the job keeps its target id and the
     * structure view still shows the old target.
     */
    final void disconnectTarget(boolean closeTarget) {
        if (this.sqlConnection != null) {
            try {
                this.sqlConnection.close();
            } catch (Exception e) {
                Logger.warn(e);
            }
            this.sqlConnection = null;
        }
        if (closeTarget) {
            this.markDirty();
            this.clearTargetConnection();
        }
    }

    final void addUnits() {
        // Without the SQL migration feature the method stops here, before any dialog opens.
        if (!AppInfo.checkFeature(this.getShell(), Feature.SQL_MIGRATION)) {
            return;
        }

        OpenConnection connection = connectionSource.getConnection();
        if (connection == null) {
            return;
        }

        Shell shell = this.getShell();
        CollectionSelectionDialog dialog = new CollectionSelectionDialog(shell, connection);
        dialog.setShowBorder(false);
        if (dialog.open() != Dialog.OK) {
            return;
        }

        // Each chosen database/collection pair becomes a new unit, added at the end of the list
        // because the index is the current unit count.
        List<ExportUnit> units = dialog.getSelectedItems()
                                  .stream()
                                  .map(it -> ExportUnit.create(this.job, it.getKey(), it.getValue()))
                                  .collect(Collectors.toList());

        this.insertUnits(units, this.job.getUnits().size());
        this.markDirty();
    }

    void addUnit(ExportUnit exportUnit) {
        OpenConnection connection = connectionSource.getConnection();
        if (connection == null) {
            return;
        }

        Shell shell = this.getShell();
        // The dialog opens with the unit's current database and collection preselected.
        CollectionSelectionDialog dialog = new CollectionSelectionDialog(shell, connection, new KeyValuePair(exportUnit.getDatabase(), exportUnit.getCollection()));
        if (dialog.open() != Dialog.OK) {
            return;
        }

        dialog.getSelectedItems().stream().forEach(selected -> {
            // The answer is the button index: 0 is cancel, 1 keeps the mapping, 2 replaces it, and
            // -1 means the dialog was closed, which also counts as cancel.
            final int dialogResult = DialogUtils.showDialog(this.getShell(),
                    "Would you like to replace the current mapping configuration?",
                    "You're about to replace the mapping with a new default mapping based on the new source collection's data",
                    5,
                    new String[]{"Cancel", "Keep current mapping configuration", "Replace mapping configuration"},
                    0);
            boolean keepMapping = dialogResult == 1;
            boolean cancel = dialogResult == 0 || dialogResult == -1;

            if (!cancel) {
                this.configureUnit(exportUnit, selected.getKey(), selected.getValue(), keepMapping);
                this.unitViewer.refresh();
            }
        });
        // The tab is marked dirty even if every choice was cancelled.
        this.markDirty();
    }

    /**
     * Points the unit at a new collection; keepMapping only reloads the open editor, while
     * replacing sets a new file name and starts a rescan whose callback swaps in a default
     * mapping.
     */
    public ExportUnit configureUnit(ExportUnit exportUnit, String database, String collection, boolean keepMapping) {
        exportUnit.setDatabase(database);
        exportUnit.setCollection(collection);

        MigrationMappingEditor mappingEditor = this.editors.get(exportUnit);
        if (keepMapping) {
            if (null != mappingEditor) {
                mappingEditor.reloadMappings();
            }
        } else {
            exportUnit.setFileName(MigrationJob.generateFileName(database, collection));
            new CollectionScanner(this).scanCollection(
                    getSourceConnection(),
                    exportUnit.getDatabase(),
                    exportUnit.getCollection(),
                    CollectionScanner.PREVIEW_LIMIT,
                    (schemaField, sampleDocuments) -> {
                        // The new mapping keeps the old mapping's maximum depth rather than
                        // starting from zero.
                        exportUnit.setMapping(buildMongoMapping(schemaField, exportUnit.getMapping().getMaxDepth()));
                    });
        }

        return exportUnit;
    }

    private void insertUnits(List<ExportUnit> units, int index) {
        // The job changes and the viewer refreshes first; the slow blocking scans run afterwards
        // in a task that checks the viewer is still alive.
        this.job.insertUnits(units, index);
        this.unitViewer.refresh();
        SwtUtils.runIfAlive(this.unitViewer.getControl(), () -> {
            units.forEach(this::loadUnitMetadata);
            this.notifyChanged();
        });
    }

    private void loadAllUnitMetadata(MigrationJob job) {
        for (final ExportUnit unit : job.getUnits()) {
            this.loadUnitMetadata(unit);
        }
    }

    /**
     * Blocks the caller until the scan callback has stored a mapping; it returns at once when the
     * source is missing or disconnected.
     */
    private void loadUnitMetadata(ExportUnit unit) {
        OpenConnection connection = this.getSourceConnection();
        if (connection == null || !connection.isConnected()) {
            return;
        }

        // Scan now and block until the scan callback has delivered the mapping
        CollectionScanner scanner = new CollectionScanner(this);
        Object waiter = new Object();
        try {
            // Holding waiter's monitor across scanCollection means a callback on another thread
            // cannot enter its own synchronized block until wait() releases the monitor, so its
            // notify is not lost.
            synchronized (waiter) {
                scanner.scanCollection(
                        connection,
                        unit.getDatabase(),
                        unit.getCollection(),
                        CollectionScanner.PREVIEW_LIMIT,
                        (schemaField, sampleDocuments) -> {
                            // Metadata loads use depth 0, while configureUnit keeps the unit's
                            // earlier depth.
                            CollectionMapping collectionMapping = buildMongoMapping(schemaField, 0);
                            unit.setMapping(collectionMapping);
                            SwtUtils.runIfAlive(this, () -> this.unitViewer.update(unit, null));
                            synchronized (waiter) {
                                waiter.notifyAll();
                            }
                        },
                        unit.getFilter(),
                        ActiveOperationRegistry.getInstance().beginOperation(unit.getId()));
                // Waits with no timeout, so the caller stays blocked until the callback sends its
                // notify.
                waiter.wait();
            }
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so code higher up can still see that the thread was
            // interrupted.
            Thread.currentThread().interrupt();
        }
    }

    private CollectionMapping buildMongoMapping(SchemaField source, int depthCascaded) {
        // Built from the scanned root's name and id type, the job's table prefix and the given
        // depth.
        CollectionMapping mapping = new CollectionMapping(source.getName(), (IdSchema) source.getType(), this.job.getTablePrefix(), depthCascaded);

        SqlFormat targetType = this.job.getFormat();

        // Each new mapping names its objects with the "DB" prefix for the job's SQL format and
        // links nested objects from their parent.
        mapping.setNaming(new SchemaNaming(targetType).withPrefix("DB"));
        mapping.setStorageMode(ObjectStorageMode.LINK_OBJECTS_ON_PARENT);

        return mapping;
    }

    /**
     * Opens an editor tab for each selected unit that has none and selects the tab of a unit that
     * already has one.
     */
    final void openSelectedUnits() {
        if (!AppInfo.checkFeature(this.getShell(), Feature.SQL_MIGRATION)) {
            return;
        }

        List<ExportUnit> units = this.getSelectedUnits();
        if (units.isEmpty()) {
            return;
        }

        for (ExportUnit unit : units) {
            MigrationMappingEditor mappingEditor = this.editors.get(unit);
            if (mappingEditor == null) {
                this.addUnit(unit, true);
            } else {
                CTabItem tabItem = MigrationToSqlTab2.findUnitTab(this.tabFolder, mappingEditor);
                if (tabItem != null) {
                    this.tabFolder.setSelection(tabItem);
                }
            }
        }
        this.markDirty();
    }

    /**
     * Opens a closable editor tab for the unit, records it in editors, and attaches a listener
     * that ties later unit changes to this editor.
     */
    private void addUnit(final ExportUnit unit, boolean inform) {
        // Create the unit
        CTabItem tabItem = SwtUtils.createTabItem(this.tabFolder, SWT.NONE);
        tabItem.setShowClose(true);
        MigrationMappingEditor mappingEditor = new MigrationMappingEditor(this.tabFolder, unit, this);
        unit.addListener(new UnitChangeListener(this, unit, mappingEditor));
        tabItem.setControl(mappingEditor);
        this.editors.put(unit, mappingEditor);

        // Remember what to do if closed
        tabItem.addDisposeListener(e -> {
            // Removing through the values view drops the map entry whose value is this editor.
            this.editors.values().remove(mappingEditor);
            // Listeners are notified only while the main window is open.
            if (AppWindow.getInstance().isOpen()) {
                this.notifyChanged();
            }
        });

        this.updateTabText(mappingEditor);
        this.tabFolder.setSelection(tabItem);

        // Initialized last, after the tab is built, registered and selected; inform is false when
        // tabs are restored from state.
        mappingEditor.initialize(inform);
    }

    final void deleteSelectedUnits() {
        if (!DialogUtils.confirmYesNo(this.getShell(), "Delete export units", "This action will permanently delete the selected export units.\n\nAre you sure you want to proceed?")) {
            return;
        }

        List<ExportUnit> units = this.getSelectedUnits();
        // Units leave the job first; closing their tabs afterwards fires the dispose listeners
        // that clear editors.
        for (ExportUnit unit : units) {
            this.job.removeUnit(unit);
        }
        for (ExportUnit unit : units) {
            MigrationMappingEditor mappingEditor = this.editors.get(unit);
            if (mappingEditor != null) {
                CTabItem tabItem = MigrationToSqlTab2.findUnitTab(this.tabFolder, mappingEditor);
                if (tabItem != null) {
                    tabItem.dispose();
                }
            }
        }

        this.unitViewer.refresh();
        this.markDirty();
    }

    final List<ExportUnit> getSelectedUnits() {
        // A raw cast turns the viewer's element list into ExportUnits; it relies on the viewer
        // holding only units.
        return (List) this.unitViewer.getStructuredSelection()
               .toList()
               .stream()
               .map(ExportUnit.class::cast)
               .collect(Collectors.toList());
    }

    private void updateTabText(MigrationMappingEditor mappingEditor) {
        if (mappingEditor == null) {
            return;
        }

        CTabItem tabItem = MigrationToSqlTab2.findUnitTab(this.tabFolder, mappingEditor);
        if (!SwtUtils.isDisposed(tabItem)) {
            // The tab caption is the unit's label, and it is set only if the tab still exists.
            tabItem.setText(mappingEditor.getExportSession().getLabel());
        }
    }

    /**
     * Stores the connection, writes its id and format into the job, caches its table names, and
     * shows it in the structure view.
     */
    private void useTargetConnection(SqlConnection sqlConnection) {
        if (isDisposed()) {
            return;
        }
        this.sqlConnection = sqlConnection;

        final SqlConnectionInfo target = sqlConnection.getConnectionInfo();
        this.job.setTargetId(target.getId());
        this.job.setTargetFormat(target.getFormat());

        // Table names are read on the calling thread; the callbacks in this class call this on the
        // display thread.
        this.tables = this.sqlConnection.getTableNames();

        SwtUtils.runIfAlive(this.structureView, () -> {
            this.structureView.showConnection(target);
            this.contentArea.layout(true, true);
        });
    }

    private void clearTargetConnection() {
        if (isDisposed()) {
            return;
        }

        // The opposite of useTargetConnection: it drops the connection, the job's target id and
        // the cached tables, and shows the view as disconnected.
        this.sqlConnection = null;
        this.job.setTargetId(null);
        this.tables = Collections.emptyList();

        SwtUtils.runIfAlive(this.structureView, () -> {
            this.structureView.showDisconnected();
            this.contentArea.layout(true, true);
        });
    }

    /**
     * An empty list means every unit passed validation.
     */
    private List<String> getAllDescriptions() {
        return job.validate(connectionSource.getConnection(), job.getAllUnits()).stream()
               .map(message -> message.description)
               .collect(Collectors.toList());
    }

    private List<String> getTables() {
        return this.tables;
    }

    private List<String> getSelectedDescriptions() {
        return job.validate(connectionSource.getConnection(), getSelectedUnits()).stream()
               .map(message -> message.description)
               .collect(Collectors.toList());
    }

    /**
     * The license check counts every unit in the job, not just the selected ones.
     */
    private boolean confirmExportAll() {
        int count = job.getAllUnits().size();
        return LicenseDialogs.checkJobLimit(getShell(), count, JobKind.JOB_EXECUTION);
    }

    private boolean confirmExportSelected() {
        int count = getSelectedUnits().size();
        return LicenseDialogs.checkJobLimit(getShell(), count, JobKind.JOB_EXECUTION);
    }

    private boolean confirmRun() {
        return job.confirm(this.getShell());
    }

    private MigrationToSqlTask createTask(String name, boolean fromCurrentJob) {
        // Resetting and refreshing the job also resets the viewer input; the task then gets a
        // copy, so later edits to this tab do not change it.
        if (fromCurrentJob) {
            this.job.resetJob();
            this.job.refresh();
            this.unitViewer.setInput(this.job.getUnits());
        }
        return MigrationToSqlTask.create(name, this.job.copy());
    }

    private MigrationToSqlTask createTaskFromSelection(String name) {
        MigrationJob newJob = this.job.copy();
        newJob.resetJob();

        // Copies the job, empties its units, then restores each selected unit into it from its map
        // and marks it fresh; with 5 units and 2 selected, the new task holds those 2.
        new ArrayList<>(newJob.getUnits()).forEach(newJob::removeUnit);

        this.getSelectedUnits()
        .stream()
        .map(unit -> ExportUnit.restore(newJob, unit.toMap()))
        .peek(unit -> unit.setFresh(true))
        .forEach(newJob::addUnit);

        return MigrationToSqlTask.create(name, newJob);
    }

    /**
     * Finds the tab by control identity and skips disposed items; it returns null if no tab shows
     * the control.
     */
    private static CTabItem findUnitTab(CTabFolder folder, Control control) {
        if (control == null) {
            return null;
        }
        for (CTabItem item : folder.getItems()) {
            if (!SwtUtils.isDisposed(item) && item.getControl() == control) {
                return item;
            }
        }
        return null;
    }

    public RecordSessionContext runExport(ExportUnit unit, SqlExportTarget target) {
        // Returns null when the export did not run, because computeMappings then returns an empty
        // map.
        return computeMappings(Collections.singletonList(unit), target).get(unit);
    }

    private Map<ExportUnit, RecordSessionContext> getAllUnitMappings() {
        return computeMappings(this.job.getAllUnits(), new ExportProgressListener(this));
    }

    private Map<ExportUnit, RecordSessionContext> getSelectedUnitMappings() {
        return computeMappings(this.getSelectedUnits(), new ExportStatusListener(this));
    }

    /**
     * Checks in order: validation, where only the first message is shown, then the feature, the
     * license for the format, and a notice if limited; any failure or exception returns an empty
     * map.
     */
    private Map<ExportUnit, RecordSessionContext> computeMappings(List<ExportUnit> units, SqlExportTarget monitor) {
        final List<ValidationMessage> validateMessages = this.job.validate(connectionSource.getConnection(), units);
        if (!validateMessages.isEmpty()) {
            ValidationMessage firstMessage = validateMessages.get(0);
            DialogUtils.showWarning(this.getShell(), firstMessage.title, firstMessage.description);
            return Collections.emptyMap();
        }

        if (!AppInfo.checkFeature(this.getShell(), Feature.SQL_MIGRATION)) {
            return Collections.emptyMap();
        }

        final SqlFormat exportFormat = this.job.getFormat();
        if (!MigrationJob.isFormatAvailable(exportFormat)) {
            DialogUtils.showWarning(
                    this.getShell(),
                    "Export Target Unavailable",
                    "The export target '" + exportFormat.getDisplayName() + "' is not available with the current license.");
            return Collections.emptyMap();
        }

        if (LicenseLimits.isLimited()) {
            showUnitLimitNotice(this.getShell());
        }

        try {
            AppWindow instance = AppWindow.getInstance();
            SqlMigrationService migrationService = new SqlMigrationService(instance.getTaskService(), new DocumentTransferService(), () -> this.tabFolder.getShell());
            Map<ExportUnit, RecordSessionContext> map = migrationService.exportToSql(units, this.job, monitor, false);
            // The main window is notified only after a successful export.
            instance.notifyChange();
            return map;
        } catch (Exception e) {
            Logger.warn(e);
            DialogUtils.showError(this.getShell(), "Error during export", e.getMessage(), e);
        }
        return Collections.emptyMap();
    }

    /**
     * Sets the table name for the given unit.
     */
    public void renameUnit(ExportUnit unit) {
        // Offers only the cached target tables, so the list is empty while no target is connected.
        List<String> tables = this.getTables();
        DatabaseSelectDialog dialog = new DatabaseSelectDialog(this.getShell(), tables);
        int result = dialog.open();
        String newTableName = dialog.getSelectedName();
        // Cancel or no selection keeps the current name.
        if (result != Dialog.OK || newTableName == null) {
            return;
        }
        unit.setName(newTableName);
    }

    /**
     * Chooses the target file for the given unit.
     */
    public void chooseExportFile(ExportUnit unit) {
        String fileName;
        if (StringUtils.isNotBlank(unit.getFileName())) {
            fileName = unit.getFileName();
        } else {
            // Without a stored file name the default comes from the collection, e.g. "orders"
            // gives "orders_export.sql".
            fileName = unit.getCollection() + "_export.sql";
        }
        String outputDirectory = unit.getJob().getOutputDirectory();
        File outputRoot = new File(outputDirectory);
        String initialDirectory = null;
        // The save dialog starts in the output folder only if that folder exists.
        if (outputRoot.isDirectory()) {
            initialDirectory = outputRoot.getAbsolutePath();
        }
        final String targetFile = new FileSaveDialog(this.getShell(), "Select Target File Path").setOverwrite(false)
                                  .setFileTypes(FileType.SQL_FILES, FileType.ALL_FILES)
                                  .setFileName(fileName)
                                  .setFilterPath(initialDirectory)
                                  .chooseFile();
        if (targetFile == null) {
            return;
        }
        try {
            File selectedFile = new File(targetFile);
            // Stored relative to the output folder, e.g. /data/out and /data/out/sql/a.sql give
            // "sql/a.sql"; if relativize throws, the file name stays unchanged.
            Path relativePath = outputRoot.toPath().relativize(selectedFile.toPath());
            if (relativePath != null) {
                unit.setFileName(relativePath.toString());
            }
        } catch (IllegalArgumentException iae) {
            // the selected file cannot be expressed relative to the output folder
        }
    }

    public void refreshUnitViews() {
        for (MigrationMappingEditor editor : this.editors.values()) {
            editor.refreshAllMappings();
        }
    }

    @Override
    public void checkBeforeClose(CloseEvent e) {
        // The save prompt appears only when the job differs from its baseline.
        if (isModified()) {
            UnsavedChangesPrompt.promptToSaveChanges(this, e, task);
        }
    }

    @Override
    public boolean close(boolean forced) {
        // A forced close skips confirmClose; either way the tab is closed by disposing its wrapper
        // item.
        if (!forced && !confirmClose()) {
            return false;
        }
        this.tabWrapper.getCallbacks().dispose();
        return true;
    }

    // === Limits ===

    public static void showUnitLimitNotice(Shell parent) {
        // The last argument is the notice's key; the message body is built for the product name
        // passed in.
        LicenseLimits.showLimitNotice(parent,
                                      "This migration is limited to 1,000 documents per collection/view",
        product -> "Your " + product + " grants you access to all Ultimate features, including SQL Migration " +
                   "with a limit of 1,000 documents per collection/view." +
                   "\n\nTo export tables of unlimited size or to learn more about our Ultimate license, get in touch with our Sales team at " + ApplicationLinks.INSTANCE.getSalesEmail() + ".",
        "migration_to_sql_1000_documents_limit");
    }

    // === Open/Save of Job Config ===

    private boolean openMappings() {
        if (!AppInfo.checkFeature(this.getShell(), Feature.SQL_MIGRATION)) {
            return false;
        }

        // If the user cancels the save prompt and changes remain, loading is aborted so no unsaved
        // edits are lost.
        if (isModified()) {
            CloseEvent e = new CloseEvent();
            UnsavedChangesPrompt.promptToSaveChanges(this, e, task);
            if (e.cancelled && isModified()) {
                return false;
            }
        }

        // open file
        File file = new FileDialogWrapper(this.getShell(), "Open Migration Mappings")
                          .setFilters(FileType.MIGRATION_MAPPINGS_TMSM, FileType.ALL_FILES).chooseOpenFile();
        if (file == null) {
            return false;
        }

        // read file
        XStream xstream = XStreamSerializer.newXStream();
        MigrationJob newJobState = null;
        // A mappings file is a zip whose first entry must be named "3t.tosqljob" and hold the job
        // map as XStream XML; saveMappings writes this format.
        try (ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            ZipEntry ze = zipStream.getNextEntry();
            if (ze == null) {
                throw new IllegalStateException("No migration configuration found!");
            }
            String entryName = ze.getName();
            if (!entryName.equals("3t.tosqljob")) {
                throw new IllegalStateException("No migration job found!");
            }
            newJobState = MigrationJob.fromMap((Map) xstream.fromXML(zipStream));
            if (newJobState == null) {
                throw new IllegalStateException("Couldn't read migration job!");
            }
        } catch (ZipException | ZipError | NullPointerException | IllegalStateException e) {
            DialogUtils.showError(
                AppWindow.getInstance().getShell(),
                "Loading task",
                    "Unable to load file \n" + file.getPath(), e);
            Logger.error(e, "Failed to load task (unrecognized file format)");
            return false;
        } catch (Exception e) {
            DialogUtils.showError(
                AppWindow.getInstance().getShell(),
                "Loading task",
                    "Unable to load file \n" + file.getPath(), e);
            Logger.error(e, "Unable to load migration job from disk (unable to load file)");
            return false;
        }

        if (newJobState == null) {
            DialogUtils.showError(
                AppWindow.getInstance().getShell(),
                "Loading task",
                "Failed to load file \n" + file.getPath());
            return false;
        }

        // The loaded job becomes both the working job and a copy as baseline, so it opens
        // unmodified.
        this.savedJob = newJobState.copy();
        this.job = newJobState;
        // Every tab, overview included, is disposed after editors is cleared; the dispose
        // listeners then find nothing left to remove.
        this.editors.clear();
        this.tables = Collections.emptyList();

        CTabItem[] items = this.tabFolder.getItems();
        for (CTabItem item : items) {
            item.dispose();
        }

        // The field is cleared first and the old target is closed on a new thread, so the UI
        // thread does not wait on the close.
        if (this.sqlConnection != null) {
            final SqlConnection connection = this.sqlConnection;
            this.sqlConnection = null;
            new Thread(() -> {
                try {
                    connection.close();
                } catch (Exception e) {
                    Logger.warn(e);
                }
            }).start();
        }
        // Connects the source named in the loaded file, replacing the earlier one.
        connectTo(newJobState.getSourceId(), info -> this.connectionSource.setConnection(info), "source");

        this.overviewTab = this.createOverview(this.tabFolder);
        final CTabItem item0 = this.tabFolder.addTab("Overview", this.overviewTab);
        this.tabFolder.setSelection(item0);

        this.unitViewer.refresh();

        // The target reconnects only if the manager still knows the loaded id; failures show an
        // error unless the tab has been disposed.
        final SqlConnectionInfo connectionInfo = SqlConnectionManager.getInstance().getConnection(newJobState.getTargetId());
        if (connectionInfo != null) {
            AppWindow.getInstance().connect(newJobState.getTargetId(),
                    t -> SwtUtils.runOnDisplay(() -> this.useTargetConnection(t)),
                    e -> SwtUtils.runOnDisplay(() -> {
                                          if (isDisposed()) {
                                              return;
                                          }
                                          DialogUtils.showError(this.getShell(), "Connecting to SQL", e);
                                      }));
        }

        return true;
    }

    private void saveMappings() {
        String saveTarget = new FileSaveDialog(this.getShell(), "Save Migration Mappings")
                            .setFileTypes(FileType.MIGRATION_MAPPINGS_TMSM, FileType.ALL_FILES)
                            .chooseFile();
        if (saveTarget == null) {
            return;
        }

        // Closing the stream in try-with-resources ends the single entry and writes the zip to
        // disk before the success dialog appears.
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(Paths.get(saveTarget))))) {
            zipOutputStream.putNextEntry(new ZipEntry("3t.tosqljob"));
            XStreamSerializer.newXStream().toXML(job.toMap(), zipOutputStream);
        } catch (Exception e) {
            DialogUtils.showError(this.getShell(), "Save Migration Mappings", e);
            return;
        }
        DialogUtils.showInfo(this.getShell(), "Save Migration Mapping", "Migration mapping successfully saved as \n" + saveTarget);
    }

    // === Getters and Setters ===

    @Override
    public EditableTask getJobController(){
        return this.task;
    }

    // === Session State ===

    public final MigrationToSqlTab captureState() {
        // Fills the keys that the state constructor reads back; a task with no name or no id
        // leaves those keys out.
        MigrationToSqlTab state = new MigrationToSqlTab();

        // payload: task and job update
        if (this.task.getName() != null) {
            state.put("taskName", this.task.getName());
        }
        if (this.task.getTaskId() != null) {
            state.put("taskId", this.task.getTaskId());
        }
        state.put("job", this.job.toMap());
        if (this.savedJob != null) {
            state.put("savedJob", this.savedJob.toMap());
        }

        this.captureOpenUnits(state);

        this.captureConnection(state);

        // capture the current selected tab index
        state.put("selectedTabIndex", this.tabFolder.getSelectionIndex());

        return state;
    }

    private void captureOpenUnits(MigrationToSqlTab state) {
        List<Integer> open = new ArrayList<>();

        CTabItem[] items = this.tabFolder.getItems();
        // Starts at 1 to skip the overview and records each editor's unit index in tab order, e.g.
        // tabs [Overview, unit 2, unit 0] give [2, 0].
        for (int i = 1; i < items.length; i++) {
            CTabItem item = items[i];
            MigrationMappingEditor mappingEditor = null;
            try{
                mappingEditor = (MigrationMappingEditor) item.getControl();
            } catch (ClassCastException e) {
                Logger.error("Error capturing open mappings", e);
            }
            if (mappingEditor != null) {
                int j = this.job.getUnits().indexOf(mappingEditor.getExportSession());
                if (j >= 0) {
                    open.add(j);
                }
            }
        }

        state.put("openUnits", open);
    }

    private void restoreOpenUnits(MigrationToSqlTab state) {
        // Reopens the units in their saved order with inform false; the indices assume the job's
        // unit order is the same as when captured.
        for (final Integer i : (List<Integer>) state.get("openUnits")) {
            this.addUnit(this.job.getUnits().get(i), false);
        }
    }

    @Override
    public void onShare() {
        // Sharing happens only when canShare allows it; the task is shared by the id from its task
        // controller.
        if (!this.canShare()) {
            return;
        }

        AppWindow.getInstance().shareTask(this.task.getTaskId());
    }

    @Override
    public TabState getStateMap() {
        return this.captureState();
    }
}
