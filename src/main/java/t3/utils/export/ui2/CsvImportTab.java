/*
 * Builds an SWT tab that sets up and runs a CSV import into one target collection. The source tab
 * chooses clipboard or file and the parse options, and the target tab sets the collection, value
 * handling, per-field types and names, data masking and an output preview. All settings live in
 * csvOptions, importSource, insertionMode, the three target fields and dataMasking. refresh()
 * re-reads the source through csvParser and rebuilds, in order, the source preview, field
 * mappings, inferred types, mapping table and output preview; it does nothing while
 * suppressRefresh is set. Each constructor builds the layout with refresh suppressed and refreshes
 * only after its settings are restored. currentJobConfig turns the state into one CsvImportUnit
 * for saving as a task or running, and buildSaveState and the SaveState constructor round-trip the
 * same state.
 */
package t3.utils.export.ui2;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ComponentActionType;
import app.eldanex.gui.DragAndDropComposite;
import app.eldanex.gui.OpenTabsManager;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigBuilder;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDocumentWriter;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingCollection;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.FieldMaskingEditorDialog;
import app.task.DocumentLoader;
import app.task.AbstractTask;
import app.task.CsvImportTask;
import app.task.DisplayNames;
import app.schedule.ui.JobKind;
import app.schedule.ui.LicenseDialogs;
import app.schedule.ui.EditableTask;
import t3.tasks.editor.EditableTaskBuilder;
import t3.tasks.ui.TaskToolbarBuilder;
import app.schedule.ui.TaskType;
import t3.task.ui.TaskView;
import app.schedule.ui.UnsavedChangesPrompt;
import app.utils.CloseEvent;
import app.utils.CloseHandler;
import app.utils.Feature;
import app.utils.AppInfo;
import app.utils.FileType;
import app.utils.Messages;
import app.utils.Platform;
import app.utils.Refreshable;
import app.utils.SaveableTab;
import app.utils.SearchableTab;
import app.utils.SqlExportFactory;
import app.utils.connman.ConnectionListener;
import app.utils.connman.ConnectionManager;
import app.utils.connman.OpenConnection;
import t3.utils.export.ClipboardSource;
import t3.utils.export.ContentPiece;
import t3.utils.export.ExportFieldType;
import t3.utils.export.FileSource;
import t3.utils.export.ImportJob;
import t3.utils.export.InsertionMode;
import t3.utils.export.SourceDescriptor;
import t3.utils.export.csv.CsvParser;
import t3.utils.export.csv.CsvTypeDetector;
import t3.utils.export.incremental.ExportRole;
import t3.utils.export.incremental.ExportTargetDialog;
import t3.utils.export.targets.CollectionChoice;
import t3.utils.export.targets.TreeCollectionChoice;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.Delimiter;
import t3.utils.export.ui3.DocumentPreview;
import t3.utils.export.importunit.ConnectionRef;
import t3.utils.export.importunit.CsvImportUnit;
import t3.utils.export.importunit.ImportUnit;
import app.utils.gui.ClosableTab;
import app.utils.gui.LayoutUtils;
import app.utils.gui.PathField;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.sqlexport.schema.SchemaField;
import t3.utils.state.StatefulFactory;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.state.TabRegistry;
import app.utils.pagedtable.ItemImpl;
import app.utils.pagedtable.TableColumnViewer;
import app.utils.pagedtable.ViewerHandle;
import t3.utils.transfer.CancellableCallbacks;
import t3.utils.transfer.DocumentTransfer;
import t3.utils.transfer.pipeline.preview.PreviewSource;
import t3.utils.transfer.pipeline.source.DocumentSource;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionTreeNode;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.FileDialogWrapper;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.aq.tabfolder.TabItemHolder;
import t3.utils.widgets.tabfolder.ConnectionTab;
import t3.utils.aq.tabfolder.ContainerTabItem;

/**
 * <p>
 * Tab for importing data into a collection from a CSV source.
 * </p>
 * <p>
 * The source options select the CSV source (clipboard or file) and the
 * parsing options.
 * </p>
 * <p>
 * The target options set the target collection, the mapping of source fields
 * to target field types and data masking.
 * </p>
 * <p>
 * The output preview shows the documents resulting from the import.
 * </p>
 */
public final class CsvImportTab extends ConnectionTab implements TaskView, SaveableTab, SearchableTab,
                                                            Stateful, ClosableTab, Refreshable, CloseHandler {

    /**
     * Read from Display.getCurrent(), so an instance must be created on the SWT UI thread; on any
     * other thread getCurrent() returns null.
     */
    final Color background = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
    /**
     * Upper bound on rows read from the source for the preview table, type inference, type-match
     * counting and the output preview sample.
     */
    private static final int PREVIEW_ROW_LIMIT = 100;
    /**
     * Passed to readDocuments as its second argument, next to the row limit, when sampling
     * documents for the output preview.
     */
    private static final int SAMPLE_ROW_LIMIT = 64;
    /**
     * The source preview table gets at most this many columns; updatePreviewTitle mentions the cut
     * when a source has more.
     */
    private static final int PREVIEW_COLUMN_LIMIT = 50;
    
    // MAIN PANELS
    //
    protected SplitPane mainSplit;
    /**
     * Holds the import options and data masking sections inside the scrolled upper half of
     * mainSplit.
     */
    protected Composite contentComposite;

    /**
     * Upper pane of mainSplit; maximizeOutputPane makes it fill the split, and restoreOutputPane
     * undoes that.
     */
    private ScrolledComposite scrollPane;
    /**
     * Its measured height drives the scroll pane's minimum size in updateScrollMinSize.
     */
    private Composite scrolledContent;

    /**
     * Set by markDirty, together with the "*" suffix on the tab text. Cleared when the task is
     * saved and at the end of each constructor. Read by the toolbar's dirty check and by
     * onCloseRequested.
     */
    private boolean unsavedChanges;
    /**
     * Wraps the tab item so the tab text can be changed and the item disposed; also handed to the
     * task toolbar binding.
     */
    private TabItemHolder tabItemWrapper;
    /**
     * Built once in buildTabLayout. Supplies the task name and id used for runs and save state,
     * and links the toolbar to validation, job building and closing.
     */
    private EditableTask taskBinding;

    // IMPORT OPTIONS
    //
    InsertionMode insertionMode;
    /**
     * One mutable options object shared by the widgets, which write into it directly, and by each
     * CsvParser created from it. Restoring from saved state replaces it entirely.
     */
    CsvOptions csvOptions;
    /**
     * Null whenever no source could be opened; refresh treats null as "no source" and clears all
     * previews.
     */
    private CsvParser csvParser;
    /**
     * Null means no usable source is chosen. Validation reports that, and the masking editor
     * refuses to open.
     */
    SourceDescriptor importSource;

    // SOURCE SELECTION
    //
    private Button fileRadio, clipboardRadio;
    /**
     * Disabled unless the File radio is selected.
     */
    private PathField filePathText;
    /**
     * Holds the eight predefined delimiter descriptions followed by "Other"; other code finds the
     * "Other" entry by its text.
     */
    Combo delimiterCombo;
    /**
     * Holds at most one character. It is read only while "Other" is the selected delimiter.
     */
    Text otherDelimiterText;
    private Text textQualifierText;
    private Spinner skipLinesSpinner;
    private Button headerCheckbox;

    // PREVIEW SECTION
    //
    private Composite previewComposite;
    private Label previewLabel;

    private TableViewer previewViewer;

    /**
     * The combos and check boxes below are enabled only while a source is open; see
     * enableCsvOptions and disableCsvOptions.
     */
    Combo insertionModeCombo;
    Combo emptyFieldsCombo;
    Combo trimCombo;
    Button escapeControlCheckbox;
    Button noStructureCheckbox;
    Button noArrayCheckbox;

    /**
     * Shows the current target as text and lets the user choose one by dialog or by dropping a
     * collection node on it.
     */
    private DragAndDropComposite targetSelector;

    // IMPORT OPTIONS SECTION
    //
    private Label importOptionsLabel;

    /**
     * Rebuilt on each refresh as a copy of csvOptions.headers, indexed by source column. Its size
     * sets the expected length of fieldTypes and ignoredFields.
     */
    List previewRows; // original field names of the import source
    /**
     * Holds only columns whose header is non-empty, so mapping table row i refers to source column
     * getSecond() of entry i, which may differ from i.
     */
    private ArrayList fieldMappings; // pairs of field name and index into previewRows
    private Composite mappingComposite;
    /**
     * May become null when createMappingTable gets lists of unequal length; every dispose call
     * first checks for null.
     */
    private ViewerHandle mappingTable;

    // output document preview
    DocumentPreview outputPreview;
    private Composite outputPreviewComposite;

    /**
     * Starts true so that listeners fired while widgets are built and options restored neither
     * parse the source nor mark the tab dirty. Each constructor clears it at the end.
     */
    private boolean suppressRefresh = true;

    /**
     * The live connection of the target. Listeners are moved from the old connection to the new
     * one in setTarget.
     */
    OpenConnection targetConnection;
    String targetDatabase;
    String targetCollection;

    /**
     * The content piece that targetSelector displays; it is set again after each target change.
     */
    private ContentPiece targetListener;

    /**
     * Any event from the target connection just detaches this listener from it; see
     * handleConnectionEvent.
     */
    private final ConnectionListener connectionListener = connection -> handleConnectionEvent();

    // MASKING
    //
    MaskingUnit dataMasking;
    Label maskedFieldsLabel;

    /**
     * Kept after the editor closes so refreshOutputPreview can reuse the result the user chose
     * there.
     */
    private FieldMaskingEditorDialog maskingDialog;

    /**
     * Starts with no units. buildImportJob and restoreSourceState replace its units, and the same
     * object keeps its id across saves.
     */
    private ImportJob importJob;
    /**
     * Connection id read from saved state. Used while targetConnection is still null, that is,
     * before the saved connection is resolved.
     */
    private UUID targetConnectionId;
    private static final String TAB_ID = "CSVImportTab";

    /**
     * Base constructor that every other constructor chains to first. It only creates the tab item
     * wrapper and a placeholder job, with no widgets yet.
     */
    private CsvImportTab(Composite parent, ContainerTabItem tabItem) {
        super(parent, 0, null);
        this.tabItemWrapper = new TabItemHolder(tabItem);
        importJob = new ImportJob(Collections.emptyList());
    }

    /**
     * Creates a CSV import tab for the given target collection.
     */
    public static CsvImportTab createForTarget(Composite parent, ContainerTabItem tabItem, CsvImportTask nullableTaskRef, OpenConnection target, String targetDb, String targetCollection) {
        // The tab is fully built and refreshed inside the constructor, then set as the item's
        // control, and only then is initTab called.
        CsvImportTab tab = new CsvImportTab(parent, tabItem, nullableTaskRef, target, targetDb, targetCollection);
        tabItem.setControl(tab);
        tab.initTab();
        return tab;
    }

    /**
     * Starts from defaults: overwrite-existing mode, fresh CSV options and an empty masking unit.
     * A null target leaves the tab without a target, which the saved-state constructor relies on.
     */
    private CsvImportTab(Composite parent, ContainerTabItem tabItem, CsvImportTask nullableTaskRef, OpenConnection target, String targetDb, String targetCollection) {
        this(parent, tabItem);
        insertionMode = InsertionMode.OVERWRITE_EXISTING;
        csvOptions = new CsvOptions();
        dataMasking = MaskingUnit.create(new MaskingJob(), "", "");

        // Must come before setTarget, which updates targetSelector, a widget created by the
        // layout.
        buildTabLayout(nullableTaskRef);
        if (target != null) {
            setTarget(target, targetDb, targetCollection);
            // The masking unit is pointed at the target collection, identified by database,
            // collection and connection id.
            this.dataMasking.setSource(new MaskingCollection(targetDb, targetCollection, target.getId()));
        }
        attachMaskingTab(dataMasking);
        // A newly opened tab starts clean even though setTarget above calls markDirty.
        this.unsavedChanges = false;

        this.suppressRefresh = false;
        // First real refresh; everything before it ran with suppressRefresh still true.
        refresh(); // once settings are restored
    }

    /**
     * Creates a CSV import tab for a task from its import job configuration.
     */
    public static CsvImportTab createForJob(Composite parent, ContainerTabItem tabItem, CsvImportTask nullableTaskRef, ImportJob taskconfig) {
        CsvImportTab tab = new CsvImportTab(parent, tabItem, nullableTaskRef, taskconfig);
        tabItem.setControl(tab);
        tab.initTab();
        return tab;
    }

    /**
     * Expects the job's first unit to be a CsvImportUnit: an empty unit list or a different unit
     * type fails with an exception before any widget is built.
     */
    private CsvImportTab(Composite parent, ContainerTabItem tabItem, CsvImportTask nullableTaskRef, ImportJob taskconfig) {
        this(parent, tabItem);

        this.importJob = taskconfig;

        CsvImportUnit unit = (CsvImportUnit)taskconfig.getUnits().get(0);
        this.importSource = unit.getSource();
        ConnectionRef connectionRef = unit.getTarget();
        this.insertionMode = connectionRef.getInsertionMode();
        this.csvOptions = unit.getCsvOptions();
        // Masking settings come from the unit's target reference, not from a new empty unit.
        this.dataMasking = unit.getTarget().getMaskingConfigs();

        buildTabLayout(nullableTaskRef);

        // The connection is opened by id, and the callback sets the target once it is available.
        // suppressRefresh wraps setTarget so that this neither refreshes nor adds the "*" to the
        // tab text.
        connectTarget(connectionRef.getConnectionId(), newTarget -> {
            suppressRefresh = true;
            setTarget(newTarget, unit.getTarget().getTargetDatabase(), unit.getTarget().getTargetCollection());
            suppressRefresh = false;
        }, "target");

        attachMaskingTab(dataMasking);
        // Shows the number of masking rules restored from the job in the masked-fields label.
        updateMaskedCount(dataMasking);
        this.unsavedChanges = false;

        this.suppressRefresh = false;
        refresh(); // once settings are restored
    }

    /**
     * Setup from save state
     */
    CsvImportTab(SaveState saved, TabContext context) {
        // Chains to the target constructor with a null connection, so the widgets exist and one
        // refresh has already run with default options before the saved values are applied below.
        // The task is looked up by the saved id and name.
        this((Composite) context.get("parent"), (ContainerTabItem) context.get("tabItem"),
             (CsvImportTask) DisplayNames.getInstance().findTask((UUID) saved.get("taskId"), (String) saved.get("taskName")),
             null, // the connection is resolved after the state is restored
                  (String) saved.get("targetDatabase"),
                  (String) saved.get("targetCollection"));

        // The chained constructor ended by clearing this flag, so restoring sets it again to keep
        // widget listeners from parsing or marking the tab dirty.
        this.suppressRefresh = true;

        restoreTabState();

        // import job reference:

        if(saved.get("importJobId") != null) {
            // Reusing the saved job id keeps the restored tab linked to the same job; without a
            // saved id the job gets a random one.
            importJob.setId((UUID)saved.get("importJobId"));
        } else {
            importJob.setId(UUID.randomUUID());
        }

        // Runs before restoreFileState because it replaces csvOptions, importSource and
        // insertionMode, and restoreFileState then reopens the source with those options.
        restoreSourceState(saved);

        // target info from save state

        this.targetConnectionId = (UUID)saved.get("targetConnectionId");

        // Sets the delimiter, qualifier, skip count and path widgets, then selects clipboard or
        // file, which opens the parser with the restored options.
        restoreFileState(saved);
        restoreMaskingState(saved);
        // Restores the saved dirty flag after the other restore steps.
        readUnsavedState(saved);

        // The same lookup as in the chained constructor call. When found, the tab is registered as
        // the open tab for that task id.
        AbstractTask task = DisplayNames.getInstance().findTask((UUID) saved.get("taskId"), (String) saved.get("taskName"));
        if(task != null) {
            OpenTabsManager.getInstance().register(this, task.getId());
        }

        // Cleared before connecting; the callback sets it again around its own setTarget call.
        this.suppressRefresh = false;

        // Target database and collection come from the explicit keys, or from the fallback state
        // when those keys are absent.
        connectTargetFromState(saved, (Consumer<OpenConnection>)(newTarget -> {
            suppressRefresh = true;
            setTarget(newTarget, readTargetDatabase(saved), readTargetCollection(saved));
            suppressRefresh = false;
        }), "target");

        // The final refresh is handed to afterRestore rather than run here.
        afterRestore(this::refresh);
    }

    @Override
    public boolean isSaveEnabled() {
        // Reports save as unavailable for this tab.
        return false;
    }

    @Override
    public boolean isRenameable() {
        return false;
    }

    @Override
    public void onChange() {
        markDirty();
    }

    /**
     * Adds "*" to the tab text only on the first change and never while suppressRefresh is set.
     * updateTabState runs on every call. Example: "Import" becomes "Import*" on the first edit and
     * stays so on later edits.
     */
    final void markDirty() {
        ContainerTabItem tabItem = tabItemWrapper.getTabItem();
        if(!this.unsavedChanges && !this.suppressRefresh) {
            this.unsavedChanges = true;
            tabItem.setText(tabItem.getText() + "*");
        }

        updateTabState();
    }

    /**
     * Creates the task toolbar binding, the toolbar and the two option tabs. It then pushes the
     * current settings into the widgets, so every field it reads must already be set.
     */
    private void buildTabLayout(@Nullable CsvImportTask nullableTaskRef) {

        setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(8, 8, 0, 8).create());

        // TASK BUTTONS AND CONTROLS

        UUID taskId = nullableTaskRef != null ? nullableTaskRef.getId() : null;
        String name = nullableTaskRef != null ? nullableTaskRef.getName() : null;
        UUID folderId = nullableTaskRef != null ? nullableTaskRef.getFolderId() : null;

        // The binding validates with collectValidationErrors, builds jobs with buildImportJob,
        // reads the dirty flag and closes through onClose; the lambdas below handle save and run.
        this.taskBinding = new EditableTaskBuilder()
                                                 .taskId(taskId)
                                                 .taskName(name)
                                                 .folderId(folderId)
                                                 .taskType(TaskType.CSV_IMPORT)
                                                 .validator(this::collectValidationErrors)
                                                 .shell(getShell())
                                                 .taskFactory(this::buildImportJob)
                                                 .onSaved(ref -> {

                                                     // After a save the tab text becomes the task name,
                                                     // which also drops the "*" suffix. The text is left
                                                     // alone if the tab has already been disposed.
                                                     ContainerTabItem tabItem = this.tabItemWrapper.getTabItem();
                                                     if(!SwtUtils.isDisposed(tabItem)) { // tab is not disposed
                                                         tabItem.setText(ref.getName());
                                                     }

                                                     this.unsavedChanges = false;
                                                     // Registers the tab under the saved task's id so it
                                                     // is found as the open tab for that task.
                                                     OpenTabsManager.getInstance().register(this, ref.getId());
                                                     updateTabState();
                                                 })
                                                 .onRun(() -> {
                                                     // EXECUTE TASK
                                                     if(!LicenseDialogs.checkImportLicense(getShell(),
                                                                                         1,
                                                                                         JobKind.JOB_EXECUTION)) {
                                                         return;
                                                     }

                                                     if(!AppInfo.checkFeature(getShell(), Feature.IMPORT_FROM_CSV)) {
                                                         return;
                                                     }

                                                     // A target that exists but is disconnected is
                                                     // reconnected first, and the import runs in the
                                                     // callback. With a connected target, or with no
                                                     // target at all, it runs at once.
                                                     if (targetConnection != null && !targetConnection.isConnected()) {

                                                         connectTarget(targetConnection.getId(), newTarget -> {
                                                             suppressRefresh = true;
                                                             // ensure correct connection settings
                                                             CsvImportUnit unit = (CsvImportUnit)importJob.getUnits().get(0);
                                                             setTarget(newTarget, unit.getTarget().getTargetDatabase(), unit.getTarget().getTargetCollection());
                                                             suppressRefresh = false;

                                                             runImport(taskBinding.getTaskName());
                                                         }, "target");
                                                     } else {
                                                         runImport(taskBinding.getTaskName());
                                                     }
                                                 })
                                                 .dirtyCheck(() -> unsavedChanges)
                                                 .closeHandler(this::onClose)
                                                 .tabItem(tabItemWrapper)
                                                 .build();

        // ToolBar WITH TASK BUTTONS AND CONTROLS
        //
        Composite toolbarComposite = new Composite(this, 0);

        GridData data = GridDataBuilder.fillDefaults().grab(true, false).create();

        toolbarComposite.setLayoutData(data);
        toolbarComposite.setLayout(GridLayoutBuilder.tightDefaults().spacing(0, 5).create());

        // Create the task button toolbar
        TaskToolbarBuilder factory = new TaskToolbarBuilder();
        // The standard task toolbar, driven by taskBinding.
        factory.standard().create(toolbarComposite, 0, this.taskBinding);

        // Two tabs: "Source options" and "Target options".
        ControlTabFolder tabFolder = new ControlTabFolder(this, true);

        GridData rd = GridDataBuilder.fillDefaults().grab(true, true).create();
        tabFolder.setLayoutData(rd);

        // import tab
        Composite importsComposite = createSourceSection(tabFolder);
        tabFolder.addTab("Source options", importsComposite);

        // target tab
        Composite targetComposite = createMappingSection(tabFolder);
        tabFolder.addTab("Target options", targetComposite);

        // INIT OPTIONS FOR SELECTED TASK

        restoreOptions();

        // DISABLE GUI-COMPONENTS IF SOURCE IS NOT SELECTED
        applyImportSource(importSource, false);
    }

    /**
     * Builds a non-temporary job from the current settings, passes its units to
     * DocumentLoader.checkImportUnits, then starts the job in the main window.
     */
    private void runImport(String name) {
        ImportJob taskConfig = buildImportJob(name, false).getImportSet();
        DocumentLoader.checkImportUnits(getShell(), taskConfig.getUnits());
        

        AppWindow.getInstance().runImportJob(taskConfig, false);
    }

    /**
     * Rebuilds the job from the current settings as a single unit. The returned task holds
     * importJob.copy(), not the live job; for a temporary job this tab's own job first gets a new id.
     */
    private CsvImportTask buildImportJob(String name, boolean temporary) {
        ImportUnit unit = currentJobConfig();

        // Changes the tab's own job. The task built below receives a copy, so later edits do not
        // reach tasks already built.
        importJob.setUnits(Collections.singletonList(unit));
        if(temporary) {
            importJob.regenerateJobId();
        }

        return new CsvImportTask(name, importJob.copy());
    }

    /**
     * Builds the CSV import unit from the current settings.
     */
    final ImportUnit currentJobConfig() {
        // Falls back to the saved connection id while the connection itself is not yet resolved.
        // Example: after a restore and before connectTargetFromState calls back, targetConnection
        // is null and targetConnectionId is used.
        UUID connId = this.targetConnection == null ? this.targetConnectionId : this.targetConnection.getId();
        return new CsvImportUnit(new ConnectionRef(connId, this.targetDatabase, this.targetCollection, this.insertionMode)
        .withMasking(dataMasking), importSource, csvOptions);
    }

    private Composite createSourceSection(Composite parent) {
        // Option-panel
        Composite optionPanel = new Composite(parent, 0);
        optionPanel.setLayout(GridLayoutBuilder.tightDefaults().create());

        GridData data = GridDataBuilder.fillDefaults().grab(true, true).create();
        optionPanel.setLayoutData(data);

        Label label = new Label(optionPanel, 0);
        GridData dd = GridDataBuilder.fillDefaults().grab(true, false).indent(5, 5).create();
        label.setLayoutData(dd);
        label.setText("Import source");
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        // DATA SOURCE
        //
        createSourceControls(optionPanel);

        // CSV PREVIEW
        //
        createPreviewSection(optionPanel);

        return optionPanel;
    }

    /**
     * Switching to the clipboard clears any target field names, so the next parse takes names from
     * the clipboard's headers. The path field is disabled.
     */
    final void selectClipboardSource() {
        fileRadio.setSelection(false);
        clipboardRadio.setSelection(true);
        SwtUtils.setEnabledRecursive(filePathText, false);
        csvOptions.targetFieldNames = null;
        setImportSource(ClipboardSource.forDisplay(getDisplay()));
    }

    /**
     * clearHeader is false when restoring, so saved target field names survive. A path that
     * Messages.isValidPath rejects is passed on as an empty string.
     */
    final void selectFileSource(boolean clearHeader) {
        fileRadio.setSelection(true);
        clipboardRadio.setSelection(false);
        SwtUtils.setEnabledRecursive(filePathText, true);
        if(clearHeader) {
            csvOptions.targetFieldNames = null;
        }
        setImportSource(FileSource.fromString(Messages.isValidPath(filePathText.getPath()) ? filePathText.getPath() : ""));
    }

    /**
     * After a user change the masking config is dropped, so refreshOutputPreview infers a new
     * document structure for the new source.
     */
    private void setImportSource(SourceDescriptor descriptor) {
        applyImportSource(descriptor, true);
        if(!suppressRefresh) {
            dataMasking.setConfig(null);
        }
    }

    /**
     * Applies the import source to the gui, disabling the options if it cannot be opened.
     */
    private void applyImportSource(SourceDescriptor descriptor, boolean doRefresh) {
        // The parser is opened first, and refresh then reads from it. importSource is set only
        // after the dependent widgets are enabled.
        if(descriptor != null && openCsvSource(descriptor)) {
            if(doRefresh) {
                refresh();
            }
            SwtUtils.setEnabledRecursive(previewComposite, true);
            enableCsvOptions();
            SwtUtils.setEnabledRecursive(mappingComposite, true);
            importSource = descriptor;
        } else {
            // source not found or descriptor was null:
            csvParser = null;
            // ensure gui components turned off:
            if(doRefresh) {
                refresh();
            }
            SwtUtils.setEnabledRecursive(previewComposite, false);
            disableCsvOptions();
            SwtUtils.setEnabledRecursive(mappingComposite, false);
            // Clearing importSource makes validation report "No import source selected".
            importSource = null;
        }
    }

    private void createSourceControls(Composite parent) {
        Composite dataSource = new Composite(parent, 0);

        GridData gd = GridDataBuilder.fillDefaults().grab(true, false).create();

        dataSource.setLayoutData(gd);
        // Three columns: the clipboard radio, the file radio and the file selector.
        dataSource.setLayout(GridLayoutBuilder.fillDefaults().spacing(8, 8).numColumns(3).create());

        // CLIPBOARD
        clipboardRadio = new Button(dataSource, SWT.RADIO);

        if(Platform.isLinux()) {
            // On Linux, trailing spaces are added to widen the radio label.
            clipboardRadio.setText("Clipboard   "); // extra room for the text on Linux
        } else {
            clipboardRadio.setText("Clipboard");
        }

        clipboardRadio.setLayoutData(
                GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).create());

        // FILE
        fileRadio = new Button(dataSource, SWT.RADIO);
        fileRadio.setLayoutData(GridDataBuilder.fillDefaults().grab(false, false)
                .align(SWT.FILL, SWT.CENTER).create());

        if(Platform.isLinux()) {
            fileRadio.setText("File   ");    // extra room for the text on Linux
        } else {
            fileRadio.setText("File");
        }

        // FILE SELECTOR
        Composite fileSelector = new Composite(dataSource, 0);
        fileSelector.setLayout(GridLayoutBuilder.fillDefaults().create());
        fileSelector.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        // Called with the path text. A user edit clears the target field names. A blank path, or
        // one that isValidPath rejects, gives a null source, which disables the preview and
        // options. Example: "  " trims to "" and gives null.
        filePathText = PathField.create(fileSelector, (txt) -> {
            if(!suppressRefresh) { // user activity
                csvOptions.targetFieldNames = null; // reset headers to be parsed
            }
            String p = txt.trim();
            setImportSource(StringUtils.isNotBlank(p) 
            && Messages.isValidPath(p) ? FileSource.fromString(p) : null);
            updateTabState();
        }, this::pickCsvFile)
            .allowTyping(true)
            .build();
        
        filePathText.setLayoutData(
                GridDataBuilder.fillDefaults().grab(true, false).hint(450, -1).create());
        filePathText.setMessage("Select file");

        // Enabled again by selectFileSource or when a saved file source is restored.
        SwtUtils.setEnabledRecursive(filePathText, false); // file path text is disabled until selected

        clipboardRadio.addSelectionListener(new SelectClipboardListener(this));
        fileRadio.addSelectionListener(new FileSelectionListener(this));

        SwtUtils.addSeparator(parent);

        // CSV OPTIONS
        //
        Label csvOptionsLabel = new Label(parent, 0);
        csvOptionsLabel.setLayoutData(GridDataBuilder.fillDefaults().indent(5, 8).grab(true, false).create());
        csvOptionsLabel.setText("CSV options");
        csvOptionsLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        Composite csvOptionsComposite = new Composite(parent, 0);
        csvOptionsComposite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).spacing(8, 8).create());

        csvOptionsComposite.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

        // table for DE-LIMITER
        Composite tableForDelimiter = new Composite(csvOptionsComposite, 0);
        tableForDelimiter.setLayout(GridLayoutBuilder.swtDefaults().numColumns(4).equalWidth(false).spacing(0, 0).extendedMargins(0, 15, 0, 0).create());
        tableForDelimiter.setLayoutData(GridDataBuilder.swtDefaults().grab(false, false).create());

        Label delimiterLabel = new Label(tableForDelimiter, 0);
        delimiterLabel.setText("Delimiter:");
        
        // The eight predefined delimiters are listed in this fixed order, followed by "Other".
        delimiterCombo = (Combo)WidgetFactory2.COMBO.create(tableForDelimiter);

        for(Delimiter delimiter : new Delimiter[]{
            Delimiter.COMMA,
            Delimiter.SEMICOLON,
            Delimiter.TAB,
            Delimiter.SPACE,
            Delimiter.DOT,
            Delimiter.AMPERSAND,
            Delimiter.DASH,
            Delimiter.SLASH
        }) {
            delimiterCombo.add(delimiter.getDescription());
        }
        delimiterCombo.add("Other");
        delimiterCombo.addSelectionListener(new DelimiterSelectionListener(this));
        registerControl(delimiterCombo, "delimitersCombo");

        // Other delimiter text box
        Label otherDelimiterLabel = new Label(tableForDelimiter, 0);
        otherDelimiterLabel.setText("Other:");

        this.otherDelimiterText = (Text)WidgetFactory2.TEXT.create(tableForDelimiter);

        GridData otherWidth = GridDataBuilder.fillDefaults().hint(30, -1).create();

        otherDelimiterText.setLayoutData(otherWidth);
        // Only one character is accepted, since only the first character is ever used as the
        // delimiter.
        otherDelimiterText.setTextLimit(1);

        // A non-empty entry becomes the delimiter, clears the target field names and refreshes.
        // Clearing the text keeps the previous delimiter but still marks the tab dirty, and
        // validation then reports the missing delimiter if "Other" is selected.
        otherDelimiterText.addModifyListener(event -> {
            Text text = (Text)event.widget;
            if(!text.getText().isEmpty()) {
                CsvImportTab.this.csvOptions.delimiter = text.getText().charAt(0);
                CsvImportTab.this.csvOptions.targetFieldNames = null; // reset headers to be parsed
                refresh();
            }
            markDirty();
        });

        // vertical separator:
        SwtUtils.addVerticalSeparator(csvOptionsComposite, GridDataBuilder.swtDefaults().span(1, 2).align(SWT.CENTER, SWT.CENTER).grab(false, false).create());

        // table skip lines
        Composite tableQuote = new Composite(csvOptionsComposite, 0);
        tableQuote.setLayout(GridLayoutBuilder.swtDefaults().numColumns(4).equalWidth(false).spacing(0, 0).extendedMargins(15, 0, 0, 0).create());
        tableQuote.setLayoutData(GridDataBuilder.swtDefaults().grab(false, false).create());

        Label skipFirstNLinesQuoteLabel = new Label(tableQuote, 0);
        skipFirstNLinesQuoteLabel.setText("Skip first <n> lines :");

        // Accepts 0 to 1000 lines, in steps of 1 or pages of 10.
        skipLinesSpinner = new Spinner(tableQuote, SWT.BORDER);
        skipLinesSpinner.setMinimum(0);
        skipLinesSpinner.setMaximum(1000);
        skipLinesSpinner.setIncrement(1);
        skipLinesSpinner.setPageIncrement(10);
        // Non-numeric text resets to 0, and out-of-range values are clamped and written back to
        // the spinner. Example: typing 1500 gives 1000.
        skipLinesSpinner.addModifyListener(evt -> {
            int sel;
            try {
                sel = Integer.parseInt(skipLinesSpinner.getText());
            } catch(NumberFormatException e) {
                sel = 0;
                skipLinesSpinner.setSelection(sel);
            }

            if(sel > skipLinesSpinner.getMaximum()) {
                sel = skipLinesSpinner.getMaximum();
                skipLinesSpinner.setSelection(sel);
            } else if(sel < skipLinesSpinner.getMinimum()) {
                sel = skipLinesSpinner.getMinimum();
                skipLinesSpinner.setSelection(sel);
            }
            
            // A user change can move the header to another line, so target names are parsed again;
            // during a restore the saved names are kept.
            if(!suppressRefresh) { // user activity: another line becomes the header
                csvOptions.targetFieldNames = null; // reset headers to be parsed
            }
            csvOptions.skipFirstLines = sel;
            markDirty();
            // Refreshes on every change, even when the value was clamped.
            refresh();
        });

        SwtUtils.addInfoIcon(tableQuote,
                "Skips the first <n> lines from the beginning of the file.\nUsually this is set if the file contains a preamble or leading comments.",
                200).setEnabled(true);

        // table QUALIFIER
        Composite tableQualifier = new Composite(csvOptionsComposite, 0);
        tableQualifier.setLayout(LayoutUtils.createZeroMarginLayout(3));
        tableQualifier.setLayoutData(GridDataBuilder.swtDefaults().grab(false, false).create());

        Label textQualifierLabel = new Label(tableQualifier, 0);
        textQualifierLabel.setText("Text qualifier:");

        textQualifierText = (Text)WidgetFactory2.TEXT.create(tableQualifier);

        GridData textQualWidth = GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create();
        textQualWidth.widthHint = 100;
        textQualifierText.setLayoutData(textQualWidth);
        // Empty text falls back to a double quote without refreshing; validation still reports an
        // empty qualifier. A new character refreshes only if it differs from the current one.
        textQualifierText.addModifyListener(event -> {
            if(textQualifierText.getText().length() == 0) {
                CsvImportTab.this.csvOptions.textQualifier = '"';
            } else {
                char newQualifier = textQualifierText.getText().charAt(0);
                // textQualifier is a boxed Character, so the comparison unboxes it.
                if(newQualifier != CsvImportTab.this.csvOptions.textQualifier.charValue()) {
                    CsvImportTab.this.csvOptions.textQualifier = newQualifier;
                    refresh();
                }
            }
            markDirty();
        });

        SwtUtils.addInfoIcon(tableQualifier,
                "All symbols between the text qualifiers will be parsed as one field.", 200)
                                                                .setEnabled(true);

        // HEADER BOOLEAN
        Composite headerCheckboxComposite = new Composite(csvOptionsComposite, 0);
        headerCheckboxComposite.setLayoutData(GridDataBuilder.swtDefaults().grab(false, false).create());
        headerCheckboxComposite.setLayout(GridLayoutBuilder.swtDefaults().numColumns(3).equalWidth(false).spacing(0, 0).extendedMargins(15, 0, 0, 0).create());
        headerCheckbox = new Button(headerCheckboxComposite, SWT.CHECK);
        // The check box shows the inverse of csvOptions.noHeader: checked means the file has a
        // header.
        headerCheckbox.setText("File contains header with field names " + (Platform.isLinux() ? "  " : ""));

        headerCheckbox.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        headerCheckbox.addSelectionListener(new HeaderCheckListener(this));
        registerControl(headerCheckbox, "withHeader");

        SwtUtils.addInfoIcon(headerCheckboxComposite,
                "If the file does not have a header, field names will be generated as field_0, field_1, field_2, etc.", 200)
                                                                                                 .setEnabled(true);

        SwtUtils.addSeparator(parent);
    }

    /**
     * Copies the check box into the inverted noHeader flag, marks the tab dirty and refreshes.
     */
    final void updateHeaderOption() {
        // the option stores whether the file has no header
        csvOptions.noHeader = !headerCheckbox.getSelection();
        markDirty();
        refresh();
    }

    /**
     * Pushes importSource and csvOptions into the source widgets. It does not reopen a clipboard
     * source beyond what selectClipboardSource does.
     */
    private void restoreOptions() {

        if(importSource != null) {
            if(importSource instanceof ClipboardSource) {
                selectClipboardSource();
            } else if(importSource instanceof FileSource) {
                // A missing file shows an error, but File stays selected with the old path filled
                // in so the user can pick another file.
                boolean fileFound = openCsvPath(((FileSource)importSource).getPath().toString());
                if(!fileFound) {
                    DialogUtils.showError(getShell(),
                                                          "File Not Found",
                                                          "The selected CSV file no longer exists.\nPlease select a different CSV file.");
                }

                clipboardRadio.setSelection(false);
                fileRadio.setSelection(true);
                filePathText.setPath(((FileSource)importSource).getPath().toString());
                SwtUtils.setEnabledRecursive(filePathText, true);
            }
        }

        String delimString = "";

        // Looks up a description for the current delimiter character among all Delimiter values;
        // the first match wins.
        for(Delimiter delimiter : Delimiter.values()) {
            if(delimiter.getDelimiter() == csvOptions.delimiter) {
                delimString = delimiter.getDescription();

                break;
            }
        }

        // other or known delimiter

        if(delimString.isEmpty()) {
            delimiterCombo.select(delimiterCombo.indexOf("Other"));
            otherDelimiterText.setText("" + csvOptions.delimiter);
        } else {
            delimiterCombo.select(delimiterCombo.indexOf(delimString));
        }

        // The qualifier is shown as a one-character string.
        textQualifierText.setText("" + csvOptions.textQualifier);

        skipLinesSpinner.setSelection(csvOptions.skipFirstLines);
        
        headerCheckbox.setSelection(!csvOptions.noHeader); // = has header

    }

    private void createPreviewSection(Composite parent) {
        Composite composite = new Composite(parent, 0);
        GridData data = GridDataBuilder.fillDefaults().grab(true, true).create();
        composite.setLayoutData(data);

        composite.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(0, 0, 5, 0).create());

        this.previewLabel = new Label(composite, 0);
        GridData gd = GridDataBuilder.fillDefaults().grab(true, false).indent(5, 10).create();
        this.previewLabel.setLayoutData(gd);
        this.previewLabel.setText("Import source preview (first <n> rows)");

        // start with no preview, clean

        previewComposite = new Composite(composite, 0);
        GridData data2 = GridDataBuilder.fillDefaults().grab(true, true).create();
        previewComposite.setLayoutData(data2);
        previewComposite.setLayout(GridLayoutBuilder.fillDefaults().create());

        // The table is created empty; loadPreview adds its columns and rows.
        Table table = (Table)WidgetFactory2.TABLE.create(previewComposite);

        // - preview viewer
        this.previewViewer = new TableViewer(table);
        this.previewViewer.getControl().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
    }

    /**
     * Runs the full rebuild in dependency order. loadPreview sets csvOptions.headers,
     * loadFieldMappings builds previewRows and fieldMappings from them, inferFieldTypes sizes
     * fieldTypes to previewRows, updateMappingTable reads all three, and refreshOutputPreview
     * needs fieldMappings.
     */
    public void refresh() {
        if(suppressRefresh) {
            return;
        }

        // The structure check box is copied into the options before parsing, which also undoes any
        // change refreshOutputPreview made to the parser's options on an earlier pass.
        csvOptions.doNotInferStructure = noStructureCheckbox.getSelection();

        // Shows the default title before parsing; loadPreview replaces it with the actual row
        // count.
        updatePreviewTitle(PREVIEW_ROW_LIMIT, 0);
        if(csvParser == null) {
            clearPreview();
            resetMappingTable();
            clearOutputPreview();
        } else {
            try {
                loadPreview();
                loadFieldMappings();
                inferFieldTypes();

                updateMappingTable();
                refreshOutputPreview();
            } catch(IOException exception) {

                Logger.error(exception);

                DialogUtils.showError(getShell(), "Error", exception);
            }
        }

    }

    private void updatePreviewTitle(int numRows, int numColumns) {
        // Example: 100 rows with 60 columns gives "first 100 rows, limited to 50 columns"; with 20
        // columns only the row count is shown.
        if(numColumns > PREVIEW_COLUMN_LIMIT) {
            this.previewLabel.setText(String.format("Import source preview (first %d rows, limited to %d columns)", numRows, PREVIEW_COLUMN_LIMIT));
        } else {
            this.previewLabel.setText(String.format("Import source preview (first %d rows)", numRows));
        }
    }

    private void clearPreview() {
        // clear file preview

        final Table table = previewViewer.getTable();
        table.setRedraw(false);

        try {
            // Disposing removes the column from the table, so column 0 is disposed again until
            // none are left.
            while(table.getColumnCount() > 0) {
                table.getColumns()[0].dispose();
            }
            table.removeAll();
            updatePreviewTitle(0, 0);
        } finally {
            table.setRedraw(true);
        }
    }

    // load PREVIEW table
    //
    private void loadPreview() {
        // process file open

        if(csvParser == null) {
            return;
        }

        final Table table = previewViewer.getTable(); // = will be used to store import preview.

        try {
            // Cleared first so that a failed parse leaves headers null, and the following refresh
            // steps then skip their work.
            csvOptions.headers = null; // reset headers before parsing

            csvParser.reinitialize();
            List<List> rows;
            try {
                // Reads at most PREVIEW_ROW_LIMIT rows from the reinitialized parser.
                rows = csvParser.readRows(PREVIEW_ROW_LIMIT);
            } catch(RuntimeException re) {
                // may fail if parser options are set incorrect -> soft reset + try again:
                csvParser.resetParser();
                csvParser.setParseError(re);
                rows = csvParser.readRows(PREVIEW_ROW_LIMIT);
            }

            // Warns that each row is being read as a single column.
            if(csvParser.hasParseError()) {
                Logger.debug(csvParser.getParseErrorMessage());
                DialogUtils.showError(getShell(),
                        "Parse Error",
                        "Every row will be parsed as one column.\n\n" +
                        csvParser.getParseErrorMessage());
            }

            // extract headers
            List<String> headers = csvParser.getHeaders();

            // Uses the header count before any extra columns are added below.
            updatePreviewTitle(rows.size(), headers.size());

            // PREVIEW VIEWER + LABEL

            //
            table.setRedraw(false);
            //
            // clear
            //
            while(table.getColumnCount() > 0) {
                table.getColumns()[0].dispose();
            }

            TableColumnLayout layout = new TableColumnLayout();

            // add new set of columns
            //
            table.removeAll();
            // Breaks right after the column that reaches the limit, so at most
            // PREVIEW_COLUMN_LIMIT columns are created here.
            for(String header : headers) {

                TableColumn column = new TableColumn(table, 0);

                column.setText(header);
                layout.setColumnData(column, new ColumnWeightData(1));

                if(table.getColumnCount() >= PREVIEW_COLUMN_LIMIT) {
                    break;
                }
            }

            // add rows
            //
            for(List row : rows) {

                TableItem item = new TableItem(table, 0);
                for(int i = 0; i < row.size(); i++) {

                    // Rows with more fields than there are headers get extra headers. Without a
                    // header line they are named Field_<i>. With a header line they get an empty
                    // name, which buildMappingPairs later flags and leaves out of the mapping.
                    if(i >= headers.size()) { // row has more fields than headers

                        String field = "";

                        if(csvOptions.noHeader) {  // has no header
                            field = "Field_" + i;
                        }

                        headers.add(field);

                        // The header list still grows past the column limit, so the mapping sees
                        // every column even when the table shows fewer.
                        if(table.getColumnCount() < PREVIEW_COLUMN_LIMIT) { // limit num columns
                            TableColumn column = new TableColumn(table, 0);
                            column.setText(field);
                            layout.setColumnData(column, new ColumnWeightData(1));
                        }
                    }

                    // remove line breaks:
                    item.setText(i, ((String) row.get(i)).replaceAll("\r", "").replaceAll("\n", ""));
                }
            }

            // Each column is sized to its content after all rows are in.
            for(int i = 0; i < table.getColumnCount(); i++) {
                table.getColumn(i).pack();
            }

            table.setHeaderVisible(true);

            // Grid lines are shown on Windows only with a light theme.
            if(Platform.isWindows() && !ThemeSettings.INSTANCE.isDarkTheme()) {
                table.setLinesVisible(true);
            }

            // The weights set above take effect once the layout is applied to the composite that
            // owns the table.
            previewComposite.setLayout(layout);

            // update
            csvOptions.headers = headers;

        } catch(IOException e1) {
            // Logged only; headers stay null, so the mapping steps of this refresh do nothing.
            Logger.error(e1);
        } finally {
            table.setRedraw(true);
            // The parser is closed after every preview load; later steps call rewind before
            // reading again.
            csvParser.close();
        }
    }

    /**
     * A vertical split holds the scrolled options (target, CSV options, import options, masking)
     * above the output preview, weighted 60 to 40. A separate preview header sits below the split.
     */
    private Composite createMappingSection(Composite parent) {
        final Composite optionPanel = new Composite(parent, 0);
        optionPanel.setLayout(GridLayoutBuilder.fillDefaults().create());

        GridData data = GridDataBuilder.fillDefaults().grab(true, true).create();
        optionPanel.setLayoutData(data);

        mainSplit = new SplitPane(optionPanel, SWT.VERTICAL);
        mainSplit.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        scrollPane = new ScrolledComposite(mainSplit, SWT.V_SCROLL);
        scrollPane.setLayout(GridLayoutBuilder.swtDefaults().extendedMargins(0, 0, 0, 0).margins(0, 0).spacing(0, 0).create());
        scrollPane.setLayoutData(GridDataBuilder.swtDefaults()
                                                       .grab(true, false)
                                                       .align(SWT.FILL, SWT.TOP)
                                                       .minSize(mainSplit.getSashWidth(), 600).create());

        scrollPane.setExpandHorizontal(true);
        scrollPane.setExpandVertical(true);

        final Composite paneContentComp = new Composite(scrollPane, 0);
        paneContentComp.setLayout(GridLayoutBuilder.tightDefaults().spacing(5, 5).create());
        paneContentComp.setLayoutData(GridDataBuilder.swtDefaults().create());

        scrolledContent = new Composite(paneContentComp, 0);
        scrolledContent.setLayout(GridLayoutBuilder.tightDefaults().margins(0, 8).create());
        scrolledContent.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false)
                .align(SWT.FILL, SWT.TOP).create());

        scrollPane.setContent(paneContentComp);

        // The minimum scroll size is recomputed on every resize so the content width follows the
        // pane.
        scrollPane.addListener(SWT.Resize, event -> updateScrollMinSize());

        // ADD INSERTION SECTION
        //
        createTargetSection(scrolledContent);

        SwtUtils.addSeparator(scrolledContent);

        // CREATE OPTIONS SECTION
        //
        createCsvOptionsSection(scrolledContent);

        SwtUtils.addSeparator(scrolledContent);

        // CREATE
        //
        contentComposite = new Composite(scrolledContent, 0);
        contentComposite.setLayout(GridLayoutBuilder.tightDefaults().create());
        contentComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        // Import Options section
        createImportOptionsSection(contentComposite);

        SwtUtils.addSeparator(contentComposite);

        // MASKING - field masking section
        createMaskingSection(contentComposite);

        // output preview section header
        createOutputPreviewHeader(optionPanel);
        
        // Deferred until the content has been laid out and has a real size.
        SwtUtils.asyncExec(this, this::updateScrollMinSize);
        
        // output preview section
        createOutputPreviewSection(mainSplit);

        mainSplit.setWeights(new int[] {60, 40});
        // Starts with both panes shown and the separate header hidden.
        restoreOutputPane();

        return optionPanel;
    }

    /**
     * Sets the minimum width to the client width, which allows no horizontal scrolling, and the
     * height to the content height plus 20. Example: content 540 high gives a minimum height of
     * 560.
     */
    public void updateScrollMinSize() {
        int clientWidth = scrollPane.getClientArea().width;
        int requiredHeight = scrolledContent.getSize().y;
        int DELTA_SCROLLBAR_WIDTH = 20;
        scrollPane.setMinSize(clientWidth, requiredHeight + DELTA_SCROLLBAR_WIDTH);
    }
        

    // hides the output preview header
    protected void restoreOutputPane() {
        // Shows both panes again and collapses the separate header to zero height.
        mainSplit.setMaximizedControl(null);

        GridData preview = (GridData)outputPreviewComposite.getLayoutData();

        preview.heightHint = 0;

        outputPreviewComposite.setVisible(false);

        layout(true, true);
    }

    // maximizes the options pane and shows the output preview header
    protected void maximizeOutputPane() {
        mainSplit.setMaximizedControl(scrollPane);

        GridData preview = (GridData)outputPreviewComposite.getLayoutData();

        // -1 is SWT.DEFAULT, so the header takes its natural height.
        preview.heightHint = -1;

        outputPreviewComposite.setVisible(true);

        layout(true, true);
    }
    
    private void createMaskingSection(Composite parent) {
        Composite p = new Composite(parent, 0);
        p.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        p.setLayout(GridLayoutBuilder.swtDefaults().spacing(5, 8).create());

        Label l = new Label(p, 0);
        l.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        l.setText("Data masking");
        l.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        // MASKED FIELDS STATUS
        this.maskedFieldsLabel = new Label(p, 0);
        this.maskedFieldsLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        this.maskedFieldsLabel.setText("There are currently no masked fields");

        ToolBar toolbar = (ToolBar)WidgetFactory2.TOOLBAR.create(p);

        toolbar.setLayout(GridLayoutBuilder.fillDefaults().spacing(0, 0).margins(10, 5).create());
        toolbar.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        ToolItem item = new CsvMaskingToolItem(this, toolbar, SWT.PUSH, p);

        item.setImage(ImageRegistry.getImage(IconName.DataMasking));
        item.setText("Open field masking editor");
        item.addSelectionListener(new MaskingButtonListener(this));

        item.setEnabled(true);
    }

    /**
     * Needs a source. When no masking config exists yet, the output preview refresh infers one
     * from sample documents before the editor opens; it stays null if there are no mappings or no
     * documents. The masked count is updated only when the dialog ends with OK.
     */
    final void openMaskingEditor() {

        if (importSource == null) {
            DialogUtils.showError(getShell(),
                    "CSV Import - Data Masking",
                    "Please select a CSV source first");
            return;
        }

        // ensure document fields are known to the masking dialog:
        if(dataMasking.getConfig() == null) {
            // refreshOutputPreview sets the config synchronously, before the preview transfer is
            // started in the background.
            refreshOutputPreview(); // ensure output preview setup to document fields
        }

        maskingDialog = new FieldMaskingEditorDialog(getShell(), this.dataMasking);

        if(maskingDialog.open() != Window.OK) {
            return;
        }

        updateMaskedCount(dataMasking);
    }

    private void createTargetSection(Composite parent) {
        Composite importComposite = new Composite(parent, 0);
        importComposite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).equalWidth(true).spacing(5, 5).create());
        importComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        Label importLabel = new Label(importComposite, 0);
        importLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());
        importLabel.setText("Target collection");
        importLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        // CONNECTION - DATABASE - COLLECTION panel
        Composite centerPanel = new Composite(importComposite, 0);
        centerPanel.setLayout(GridLayoutBuilder.swtDefaults().spacing(0, 0).create());
        centerPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());

        targetListener = new TargetCollectionInfo(this);

        // The selector starts in "change" mode only if the target connection is still registered
        // in ConnectionManager; otherwise it starts in "select" mode.
        targetSelector = new DragAndDropComposite(centerPanel,
                                                          targetConnection != null && 
                                                          ConnectionManager.getInstance().getConnection(
                                                              targetConnection.getId()) != null
                                                              ? ComponentActionType.CHANGE_TARGET
                                                              : ComponentActionType.SELECT_TARGET,
                                                          () -> {
                                                              // Any missing part of the target shows the
                                                              // placeholder text; otherwise the label reads
                                                              // connection name > database > collection.
                                                              if(targetConnection == null || targetDatabase == null || targetCollection == null) {
                                                                  return new StyledString("No target collection selected");
                                                              }
                                                              
                                                              StyledString s = new StyledString(targetConnection.getSettings().getName());
                                                              s.append(" > ");
                                                              s.append(OpenConnection.formatDatabase(targetConnection, targetDatabase));
                                                              s.append(" > ");
                                                              s.append(OpenConnection.formatCollection(targetConnection, targetDatabase, targetCollection));
                                                              return s;
                                                          }, 
                                                          () -> {
                                                              // The dialog shows the tree of the target's connection;
                                                              // targetConnectionId is that of the saved state.
                                                              ExportTargetDialog dialog = new ExportTargetDialog(getShell(),
                                                                                                                                  null,
                                                                                                                                  new TreeCollectionChoice(targetConnection == null ? targetConnectionId : targetConnection.getId(),
                                                                                                                                                           targetDatabase,
                                                                                                                                                           targetCollection),
                                                                                                                                                           ExportRole.TARGET);
                                                              dialog.setTitle("Import target");
                                                              // Target selected
                                                              if(dialog.open() != Window.OK) {
                                                                  return;
                                                              }
                                                              
                                                              CollectionChoice targetinfo = dialog.getTarget();
                                                              
                                                              setTarget(AppWindow.getInstance().getConnectionManager().loadConnection(targetinfo.getConnectionId(), false),
                                                                  targetinfo.getDatabase(),
                                                                  targetinfo.getCollection());
                                                              
                                                              targetSelector.setComponent(ComponentActionType.CHANGE_TARGET);
                                                          }, 
                                                          (Consumer<List>) selection -> {
                                                              if(selection.size() != 1) {
                                                                  return;
                                                              }

                                                              ConnectionTreeNode data = (ConnectionTreeNode) selection.get(0);
                                                              if(data instanceof CollectionNode) {
                                                                  CollectionNode node = (CollectionNode)data;
                                                                  setTarget(node.getConnection(), node.getDatabaseName(), data.getName());
                                                              } else {

                                                                  DialogUtils.showError(getShell(), 
                                                                                                        "Invalid Import Target",
                                                                                                        "Selected target must be a collection node");
                                                              }
                                                          });
        
        // Deferred so the selector is laid out before it shows the target.
        SwtUtils.asyncExec(targetSelector, () -> targetSelector.setContentPiece(targetListener));
    }

    private void createCsvOptionsSection(Composite parent) {
        Composite optionsComposite = new Composite(parent, 0);
        optionsComposite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).equalWidth(true).spacing(5, 8).create());
        optionsComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        Label optionsSectionLabel = new Label(optionsComposite, 0);
        optionsSectionLabel.setLayoutData(
                GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());
        optionsSectionLabel.setText("CSV options");
        optionsSectionLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        Composite sectionComposite = new Composite(optionsComposite, 0);
        sectionComposite.setLayout(GridLayoutBuilder.swtDefaults().numColumns(3).create());
        sectionComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        // insertion mode
        Label label = new Label(sectionComposite, 0);
        label.setText("Insertion mode:");
        
        insertionModeCombo = (Combo)WidgetFactory2.COMBO.create(sectionComposite);

        // The items are the long descriptions of all InsertionMode values, in declaration order.
        Stream.of(InsertionMode.values())
                                   .map(InsertionMode::toLongDescription)
                                   .forEach(insertionModeCombo::add);
        insertionModeCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        // Selects the item whose text equals insertionMode.toString().
        insertionModeCombo.select(insertionModeCombo.indexOf(insertionMode.toString()));
        insertionModeCombo.addSelectionListener(new CsvInsertionModeListener(this));
        registerControl(insertionModeCombo, "comboMode");

        // vertical separator:
        SwtUtils.addVerticalSeparator(sectionComposite, GridDataBuilder.swtDefaults().align(131072, 4).span(1, 4).create());

        // Empty fields
        Label emptyFieldsOption = new Label(sectionComposite, 0);
        emptyFieldsOption.setText("Empty fields:");
        
        emptyFieldsCombo = (Combo)WidgetFactory2.COMBO.create(sectionComposite);
        emptyFieldsCombo.setItems(new String[]{ "Import as Null", "Import as empty string", "Exclude" });
        emptyFieldsCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        // Each empty-field mode has its own item label.
        switch(csvOptions.emptyFieldMode) {
            case MAKE_NULL:
                emptyFieldsCombo.select(emptyFieldsCombo.indexOf("Import as Null"));
                break;
            case MAKE_EMPTY_STRING:
                emptyFieldsCombo.select(emptyFieldsCombo.indexOf("Import as empty string"));
                break;
            case EXCLUDE:
                emptyFieldsCombo.select(emptyFieldsCombo.indexOf("Exclude"));
                break;
        }
        emptyFieldsCombo.addSelectionListener(new EmptyFieldsSelectionListener(this));
        registerControl(emptyFieldsCombo, "emptyFieldsCombo");

        // Trim
        Label trimLabel = new Label(sectionComposite, 0);
        trimLabel.setText("Trim spaces:");
        
        
        trimCombo = (Combo)WidgetFactory2.COMBO.create(sectionComposite);
        trimCombo.setItems(new String[]{ "None", "Leading", "Trailing", "All" });
        trimCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        // Two flags map to four items. Example: trimLeading false and trimTrailing true gives
        // "Trailing"; both true gives "All".
        if(!csvOptions.trimLeading && !csvOptions.trimTrailing) {
            trimCombo.select(trimCombo.indexOf("None"));
        } else if(!csvOptions.trimLeading) {
            trimCombo.select(trimCombo.indexOf("Trailing"));
        } else if(!csvOptions.trimTrailing) {
            trimCombo.select(trimCombo.indexOf("Leading"));
        } else {
            trimCombo.select(trimCombo.indexOf("All"));
        }
        trimCombo.addSelectionListener(new TrimSelectionListener(this));
        registerControl(trimCombo, "trimCombo");

        Composite checkBoxComposite = new Composite(optionsComposite, 0);
        checkBoxComposite.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).create());
        checkBoxComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        // escapeControlCharacters
        escapeControlCheckbox = new Button(checkBoxComposite, SWT.CHECK);
        escapeControlCheckbox.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).create());
        escapeControlCheckbox.setText("Unescape control characters in strings (with \\)" 
            + (Platform.isLinux() ? "  " : ""));
        escapeControlCheckbox.setSelection(csvOptions.unescapeControlCharacters);
        escapeControlCheckbox.addSelectionListener(new UnescapeControlListener(this));
        registerControl(escapeControlCheckbox, "optionEscapeControlCharacters");

        // The delimiter in this tooltip is the one set when the widgets are built; later delimiter
        // changes do not update it.
        SwtUtils.addInfoIcon(checkBoxComposite,
                 "Control characters \\r, \\n, delimiter ("+csvOptions.delimiter+") escape (\\) will be prepended with \\",
                 200)
                                         .setLayoutData(GridDataBuilder.swtDefaults().grab(false, true).create());

        // noStructure
        noStructureCheckbox = new Button(checkBoxComposite, SWT.CHECK);
        noStructureCheckbox.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).create());
        noStructureCheckbox.setText("Don't infer document structure" + (Platform.isLinux() ? "  " : ""));
        noStructureCheckbox.setSelection(csvOptions.doNotInferStructure);
        noStructureCheckbox.addSelectionListener(new DocumentStructureListener(this));

        SwtUtils.addInfoIcon(checkBoxComposite,
                 "By default dots (.) in header names are interpreted as embedded documents. Choose this option to replace all dots with underscore (_) and make all documents flat.",
                 200).setLayoutData(GridDataBuilder.swtDefaults().grab(false, true).create());
        registerControl(noStructureCheckbox, "optionDoNotInferStructure");

        // noArray
        noArrayCheckbox = new Button(checkBoxComposite, SWT.CHECK);
        noArrayCheckbox.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).create());
        noArrayCheckbox.setText("Don't detect arrays" + (Platform.isLinux() ? "  " : ""));
        noArrayCheckbox.setSelection(csvOptions.doNotDetectArrays);
        noArrayCheckbox.addSelectionListener(new ArrayDetectListener(this));

        SwtUtils.addInfoIcon(checkBoxComposite,
                 "Header names such as arr.0 , arr.1, arr.2 etc. are detected as part of an array arr: [ ... ]. Choose this option to disable array detection.",
                 400).setLayoutData(GridDataBuilder.swtDefaults().grab(false, true).create());
        registerControl(noArrayCheckbox, "optionDoNotDetectArrays");
        
        // Disabled until a source opens; applyImportSource enables them.
        disableCsvOptions();
    }

    /**
     * Changes only the target and its display; the source preview is not refreshed. The listener
     * is detached from the old connection before the fields change and attached to the new one
     * after.
     */
    private void setTarget(OpenConnection connection, String targetDb, String targetCollection) {
        detachTargetListener(); // remove old listener
        setConnection(connection);

        //update:
        this.targetConnection = connection;
        this.targetDatabase = targetDb;
        this.targetCollection = targetCollection;
        attachTargetListener();

        // refresh the target display
        SwtUtils.asyncExec(targetSelector, ()-> targetSelector.setContentPiece(targetListener));
        

        // Marks the tab dirty unless suppressRefresh is set, which is how restore and connect
        // callbacks avoid a "*".
        markDirty();
        
        updateTitle();
        
        // The selector switches to "change" mode only when connection, database and collection are
        // all set.
        if(targetConnection == null || targetDatabase == null || targetCollection == null) {
            this.targetSelector.setComponent(ComponentActionType.SELECT_TARGET);
        } else {
            this.targetSelector.setComponent(ComponentActionType.CHANGE_TARGET);
        }


    }

    private void attachTargetListener() {
        if(targetConnection != null && connectionListener != null) { 
            targetConnection.addListener(connectionListener);
        }
        
    }

    private void detachTargetListener() {
        if(targetConnection != null && connectionListener != null) {
            targetConnection.removeListener(connectionListener);
        }
    }

    private void enableCsvOptions() {
        insertionModeCombo.setEnabled(true);
        emptyFieldsCombo.setEnabled(true);
        trimCombo.setEnabled(true);
        escapeControlCheckbox.setEnabled(true);
        noStructureCheckbox.setEnabled(true);
        noArrayCheckbox.setEnabled(true);
        
    }

    private void disableCsvOptions() {
        insertionModeCombo.setEnabled(false);
        emptyFieldsCombo.setEnabled(false);
        trimCombo.setEnabled(false);
        escapeControlCheckbox.setEnabled(false);
        noStructureCheckbox.setEnabled(false);
        noArrayCheckbox.setEnabled(false);
    }

    /**
     * Returns the chosen absolute path, or null on cancel, and fills in a missing database or
     * collection from the file name. Example: ".../shop/orders.csv" gives database "shop" (the
     * parent folder) and collection "orders"; "shop.orders.csv" gives "shop" and "orders".
     */
    private String pickCsvFile() {
        File f = ((FileDialogWrapper) new FileDialogWrapper(getShell(), "Select CSV file to import")
                                                           .setFilterTypes(FileType.CSV_FILES, FileType.ALL_FILES))
                                                           .open();
        if(f == null) {
            return null;
        }
        String fullPath = f.getAbsolutePath();
        Path p = Paths.get(fullPath);

        // GUESS DB NAME + COLL NAME
        //
        String fileOnly = p.getName(p.getNameCount()-1).toString();
        // The ".csv" suffix is matched without regard to case and removed before the dot is
        // searched for.
        if(fileOnly.toLowerCase().endsWith(".csv")) {
            fileOnly = fileOnly.substring(0, fileOnly.length() - 4);
        }
        
        // A dot at index 0 does not count, so a leading-dot name falls back to the parent folder
        // for the database.
        int firstDot = fileOnly.indexOf('.');
        if(StringUtils.isBlank(targetDatabase)) {
            if(firstDot > 0) {
                this.targetDatabase = fileOnly.substring(0, firstDot); // db.collection format
            } else if(p.getNameCount() > 1) { // db/collection/csv_file format
                this.targetDatabase = p.getName(p.getNameCount()-2).toString();
            }
        }
        
        // Existing values are kept. Example: "shop." has its dot at the last index, so the whole
        // "shop." becomes the collection name.
        if(StringUtils.isBlank(targetCollection)) { // avoid overwriting existing, only update if missing. 
            if(firstDot > 0 && firstDot + 1 < fileOnly.length()) {
                this.targetCollection = fileOnly.substring(firstDot+1);
            } else {
                this.targetCollection = fileOnly;
            }
        }

        markDirty();
        return fullPath;
    }

    /**
     * An IOException while creating the parser leaves csvParser null and returns false. On
     * success, csvParser is the new parser built with the shared csvOptions.
     */
    private boolean openCsvSource(SourceDescriptor source) {
        try {
            this.csvParser = new CsvParser(source, this.csvOptions);
        } catch(IOException e) {
            Logger.debug("failed to read csv source", e);
            this.csvParser = null;
            return false;
        }
        return true;
    }

    /**
     * A path string that Paths.get rejects is logged at debug level and treated as "not found".
     */
    private boolean openCsvPath(String path) {
        try {
            return openCsvSource(FileSource.fromPath(Paths.get(path)));
        } catch(InvalidPathException e) {
            Logger.debug("failed to read csv source with invalid path", e);
            return false;
        }
    }

    
    /**
     * Does nothing until loadPreview has published headers. It rebuilds previewRows, defaults the
     * target names, resizes per-column flags when the column count changes, and recomputes
     * fieldMappings.
     */
    private void loadFieldMappings() throws IOException {
        if(csvParser == null) {
            return;
        }
        
        csvParser.rewind();

        // set attributes for a new set of options
        List<String> sourceFields = csvOptions.headers;

        if(sourceFields == null) {
            return;
        }


        this.previewRows = new ArrayList<>(sourceFields);

        // default target field names:
        if(this.csvOptions.targetFieldNames == null) {
            // Assigns the same list object, so both fields refer to one list until
            // targetFieldNames is cleared again.
            this.csvOptions.targetFieldNames = this.previewRows;
        }

        // Initialize ignore flags for all fields
        if(csvOptions.ignoredFields == null || csvOptions.ignoredFields.length != this.previewRows.size()) {
            csvOptions.ignoredFields = new Boolean[this.previewRows.size()];
            Arrays.fill(csvOptions.ignoredFields, false);
        }

        // Initialize flags for fields with an empty header
        if(csvOptions.emptyHeaderFields == null || csvOptions.emptyHeaderFields.length != csvOptions.headers.size()) {
            // Sized here, but replaced just below by the flags from buildMappingPairs whenever the
            // parser has headers.
            csvOptions.emptyHeaderFields = new Boolean[this.previewRows.size()];
            Arrays.fill(csvOptions.emptyHeaderFields, false);
        }
        Pair<ArrayList, Boolean[]> updatedMappings = buildMappingPairs(csvParser.getHeaders());

        // A null result, when the parser has no headers, keeps the previous mappings and flags.
        if(updatedMappings != null) {
            this.fieldMappings = updatedMappings.getFirst();
            this.csvOptions.emptyHeaderFields = updatedMappings.getSecond();
        }
        
        // The label changes only when some columns were left out of the mapping.
        if (this.fieldMappings.size() != this.csvOptions.headers.size()) {
            this.importOptionsLabel.setText("Import fields. Columns without currentTaskName ignored.");
        }
    }
    
    /**
     * Builds mapping pairs (header name, index of header) for all non-empty headers
     * and flags the fields whose header is empty.
     * 
     * @param headers - headers from preview
     */
    private Pair<ArrayList, Boolean[]> buildMappingPairs(List<String> headers) {
        // Returns null on null input, which the caller treats as "keep the previous mappings".
        if(headers == null) {
            return null;
        }
        
        ArrayList pairs = new ArrayList<>();
        Boolean[] flags = new Boolean[headers.size()];
        Arrays.fill(flags, false);
        
        // Example: headers ["id", "", "name"] give pairs (id,0) and (name,2) and flags [false,
        // true, false].
        for(int i = 0; i < headers.size(); i++) {
            if(headers.get(i).isEmpty()) { // field without header
                flags[i] = true;
            } else {
                pairs.add(new Pair<>(headers.get(i), i));
            }
        }
        
        return new Pair<>(pairs, flags);
    }

    private void createImportOptionsSection(Composite parent) {
        Composite composite = new Composite(parent, 0);
        // The section is given a fixed height hint of 175.
        GridData output = GridDataBuilder.fillDefaults().grab(true, false).hint(-1, 175).create();
        composite.setLayoutData(output);
        composite.setLayout(GridLayoutBuilder.swtDefaults().spacing(5, 8).create());

        importOptionsLabel = new Label(composite, SWT.LEFT);
        importOptionsLabel.setText("Import options");
        importOptionsLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        importOptionsLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        mappingComposite = new Composite(composite, 0);
        mappingComposite.setLayout(GridLayoutBuilder.swtDefaults().create());
        mappingComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        // The table starts empty; updateMappingTable replaces it once a source is parsed.
        mappingTable = createMappingTable(mappingComposite, new ArrayList<>(), new ArrayList<>(),
                                           new ExportFieldType[0],
                                           new Boolean[0]);
    }

    /**
     * Recreates an empty mapping table.
     */
    private void resetMappingTable() {
        // Disposing and recreating clears the table when the source goes away.
        if (mappingTable != null) {
            mappingTable.dispose();
        }

        mappingTable = createMappingTable(mappingComposite, Collections.emptyList(), Collections.emptyList(), new ExportFieldType[0], new Boolean[0]);
    }

    /**
     * refresh mapping table from a list of field mappings.
     */
    private void updateMappingTable() {
        // Builds the table in mapping order, looking up each row's source column. Example: with
        // pairs (id,0) and (name,2), row 1 reads fieldTypes[2], ignoredFields[2] and
        // targetFieldNames.get(2). fieldTypes must already be sized, which inferFieldTypes does
        // earlier in refresh.
        if(fieldMappings == null) {
            return;
        }

        if(this.mappingTable != null) { // reset mappingTable
            this.mappingTable.dispose();
        }

        Boolean[] ignoreFields = new Boolean[fieldMappings.size()];

        ExportFieldType[] ft = new ExportFieldType[fieldMappings.size()];

        List<String> names = new ArrayList<>(); // field names
        List<String> overwriteNames = new ArrayList<>(); // target field names

        for(int i = 0; i < fieldMappings.size(); i++) {
            Pair parselement = ((Pair)fieldMappings.get(i));
            int fieldRow = ((Integer)parselement.getSecond()).intValue();
            ignoreFields[i] = csvOptions.ignoredFields[fieldRow];
            ft[i] = csvOptions.fieldTypes[fieldRow];
            names.add(((String)parselement.getFirst()));
            overwriteNames.add(((String)csvOptions.targetFieldNames.get(fieldRow)));
        }

        this.mappingTable = createMappingTable(this.mappingComposite, names, overwriteNames, ft, ignoreFields);
    }
    
    /**
     * Returns (valid, errors) for one source column over the first PREVIEW_ROW_LIMIT rows, or null
     * when fieldTypes does not match the column count. An empty value, or one whose detected type
     * equals the field's type, counts as valid. Example: three rows, where the second value's
     * detected type differs and the third is empty, give (2, 1).
     */
    final Pair countFieldTypeMatches(int fromField) throws IOException {

        csvParser.rewind();
        List<List> allRows = csvParser.readRows(PREVIEW_ROW_LIMIT);

        if(csvOptions.fieldTypes == null || previewRows == null ||
           csvOptions.fieldTypes.length != previewRows.size()) {
            
            return null;
        }

        int numErro = 0;
        int numValid = 0;

        for(List<String> row : allRows) {
            // An index past the last column skips every row, giving (0, 0). Rows shorter than the
            // index are skipped as well.
            if(fromField >= previewRows.size()) {
                continue;
            }

            if(fromField < row.size()) {
                String value = row.get(fromField);

                assert fromField < csvOptions.fieldTypes.length;

                ExportFieldType originalFieldType = csvOptions.fieldTypes[fromField];

                // check that the type of the field is what user assumed.
                Pair valueTypeInfo = CsvTypeDetector.detectType(originalFieldType, value);

                if(!originalFieldType.type.equals(valueTypeInfo.getFirst())
                   && !value.isEmpty()) {

                    numErro++;
                } else {
                    numValid++;
                }
            }
        }

        return new Pair<>(numValid, numErro);
    }
    
    /**
     * Detects the field type of all fields from the preview rows if the field types
     * are not yet initialized for the current fields.
     */
    private void inferFieldTypes() throws IOException {

        // Detects field types only when fieldTypes does not yet match the column count. Types the
        // user chose therefore survive refreshes that keep the same number of columns, and are
        // replaced by detected types once the count changes.
        if(csvParser == null || previewRows == null) {
            return;
        }

        csvParser.rewind();
        List<List> allRows = csvParser.readRows(PREVIEW_ROW_LIMIT);

        boolean initializeFieldTypes = csvOptions.fieldTypes == null
           || csvOptions.fieldTypes.length != previewRows.size();

        // initialize to default field type
        if(initializeFieldTypes) {
            csvOptions.fieldTypes = new ExportFieldType[previewRows.size()];
            // Every column starts as STRING before detection.
            Arrays.fill(csvOptions.fieldTypes, ExportFieldType.STRING);
        }

        // collect the values of each field column:
        List<ArrayList<String>> dataRows = new ArrayList<>(previewRows.size());
        for(int row = 0; row < previewRows.size(); row++) {
            dataRows.add(new ArrayList<>(allRows.size()));
        }

        dataFill:
        for(List<String> fields : allRows) {

            // A row shorter than the header list adds its leading fields and then moves on to the
            // next row, so later columns get fewer samples.
            for(int fieldColumn = 0; fieldColumn < previewRows.size(); fieldColumn++) {
                if(fieldColumn >= fields.size()) {
                    continue dataFill; // row has fewer fields
                }
                dataRows.get(fieldColumn).add(fields.get(fieldColumn));
            }
        }
        
        // The rows are read on every call, but detection runs only when the type array was just
        // created.
        if(initializeFieldTypes) {
            // detect field type from input
            for(int field = 0; field < previewRows.size(); field++) {
                csvOptions.fieldTypes[field] = CsvTypeDetector.inferFieldType(dataRows.get(field)
                                                                                    .toArray(
                                                                                             new String[dataRows.get(field).size()]));
            }
        } 
    }

    /**
     * The header shown below the maximized options pane. Clicking it, or the collapse button,
     * shows both panes again.
     */
    private void createOutputPreviewHeader(Composite parent) {
        outputPreviewComposite = new Composite(parent, 0);
        outputPreviewComposite.setLayout(GridLayoutBuilder.tightDefaults().numColumns(2).create());
        GridData d = GridDataBuilder.swtDefaults().grab(true, false).align(4, 16777216).create();
        outputPreviewComposite.setLayoutData(d);
        outputPreviewComposite.addMouseListener(new OutputPreviewMouseListener(this));
        outputPreviewComposite.addPaintListener(event -> SwtUtils.drawBorder(event.gc,
                 outputPreviewComposite,
                 true,
                 false,
                 false,
                 false));

        Composite outputPreviewSection = new Composite(outputPreviewComposite, 0);
        outputPreviewSection.setLayout(GridLayoutBuilder.tightDefaults().numColumns(2).create());
        outputPreviewSection.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(4, 4).create());
        outputPreviewSection.addPaintListener(event -> SwtUtils.drawBorder(event.gc,
                 outputPreviewComposite,
                 true,
                 false,
                 false,
                 false));

        outputPreviewSection.addMouseListener(new OutputPreviewMouseListener(this));

        Label outputPreviewLabel = new Label(outputPreviewSection, SWT.NONE);
        outputPreviewLabel.setText("Output preview");
        outputPreviewLabel.setLayoutData(
                GridDataBuilder.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).create());
        outputPreviewLabel.addMouseListener(new OutputPreviewMouseListener(this));

        ToolBar outputToolBar = (ToolBar)WidgetFactory2.TOOLBAR.create(outputPreviewSection);

        ToolItem collapseToggleItem = new ToolItem(outputToolBar, SWT.PUSH);
        collapseToggleItem.setImage(ImageRegistry.getImage(IconName.CollapseUp));
        collapseToggleItem.addSelectionListener(new RestoreOutputListener(this));
    }

    /**
     * Creates the lower pane of the split: a title bar whose expand button maximizes the options
     * pane, and the document preview.
     */
    private void createOutputPreviewSection(Composite parent) {
        Composite g = new Composite(parent, 0);
        g.setLayout(GridLayoutBuilder.tightDefaults().create());
        GridData d = GridDataBuilder.swtDefaults().grab(true, false).align(4, 16777216).create();
        g.setLayoutData(d);

        Composite outputPreviewSection = new Composite(g, 0);
        outputPreviewSection.setLayout(GridLayoutBuilder.tightDefaults().numColumns(2).extendedMargins(0, 0, 1, 1).create());
        outputPreviewSection.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(4, 16777216).create());
        outputPreviewSection.addMouseListener(new MaximizeOutputMouseListener(this));
        outputPreviewSection.addPaintListener(event -> SwtUtils.drawBorder(event.gc,
                 outputPreviewSection,
                 true,
                 true,
                 false,
                 false));

        Label outputPreviewLabel = new Label(outputPreviewSection, SWT.NONE);
        outputPreviewLabel.setText("Output preview");
        outputPreviewLabel.setLayoutData(
                GridDataBuilder.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).create());
        outputPreviewLabel.addMouseListener(new CsvTabDoubleClickAdapter(this));

        ToolBar outputToolBar = (ToolBar)WidgetFactory2.TOOLBAR.create(outputPreviewSection);
            
        ToolItem expandToggleItem = new ToolItem(outputToolBar, SWT.PUSH);
        expandToggleItem.setImage(ImageRegistry.getImage(IconName.ExpandDown));
        expandToggleItem.addSelectionListener(new MaximizeOutputListener(this));

        // parent document composite
        Composite documentComposite = new Composite(g, 0);
        documentComposite.setLayout(GridLayoutBuilder.fillDefaults().create());
        documentComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        this.outputPreview = new DocumentPreview(documentComposite, SWT.NONE);
        this.outputPreview.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
    }
    
    private void clearOutputPreview() {
        // reset model:
        this.outputPreview.setDocuments(Collections.emptyList());
    }

    /**
     * Refreshes the output preview with the current source and target configuration.
     * The field mappings must already have been processed.
     *
     * Content is loaded asynchronously.
     */
    final void refreshOutputPreview() {
        // Needs fieldMappings. It rewinds the parser, samples documents, infers the masking
        // structure when none exists, and starts a background transfer through the masking
        // pipeline into a preview source. It returns before the documents appear.
        if(fieldMappings == null) {
            return;
        }
        
        // Only columns with non-empty headers are part of the name check below.
        List<String> fieldNames = (List<String>) fieldMappings.stream()
                .map(pair -> ((Pair) pair).getFirst())
                .collect(
                        Collectors.toList());
        
        try {
            // Field names that cannot form a valid nested structure turn on flattening in the
            // parser's options, with a warning. The check box is not changed, and refresh copies
            // its value back before the next parse.
            if(!csvParser.getOptions().doNotInferStructure && !CsvTypeDetector.isValidStructure(fieldNames)) {
                DialogUtils.showWarning(getShell(),
                        "Warning",
                        "Field names do not correspond to a valid JSON, therefore we make all documents flat and replace dots with underscore");
                csvParser.getOptions().doNotInferStructure = true;
                csvParser.reinitialize();
            }

            csvParser.rewind();
        } catch(IOException e) {
            // On failure the preview is emptied and no transfer starts.
            Logger.error(e);
            outputPreview.clear();
            return;
        }
        
        List sample = csvParser.readDocuments(PREVIEW_ROW_LIMIT, SAMPLE_ROW_LIMIT);

        // No sample documents means an empty preview, and the masking config stays as it was.
        if(sample.isEmpty()) {
            outputPreview.clear();
            return;
        }

        // The structure is inferred once from the sample and kept until a new source is chosen by
        // the user, which clears it.
        if(dataMasking.getConfig() == null) {

            SchemaField rootField = SqlExportFactory.inferSchema(targetCollection,
                                                                                                            sample,
                                                                                true,
                                                                                        true,
                                                                                        true);

            // provide the document structure to the masking editor
            dataMasking.setConfig(new MaskingConfig(rootField));
        }

        // setup exporter with collected sample
        DocumentSource source = new DocumentSource(sample);
        PreviewSource previewSource = new PreviewSource();

        MaskingConfig structure = this.dataMasking.getConfig();

        List maskingFields = new ArrayList<>();
        // Masking rules are applied to the preview only when DocumentLoader reports masking as
        // available and a config exists.
        if(DocumentLoader.isDataMaskingAvailable() && structure != null) {
            maskingFields = structure.getRules();
        }

        // setup clean config
        ConfigBuilder configBuilder = ConfigBuilder.create(previewSource,
                maskingFields,
                                                                            this.dataMasking.getLogChannels());

        // A strategy chosen in the last masking editor is applied to the builder; without one,
        // enableFlagTwo is called instead.
        if(maskingDialog != null) {
            maskingDialog.getResult().ifPresentOrElse(configBuilder::withStrategy, configBuilder::enableFlagTwo);
        } else {
            configBuilder.enableFlagTwo();
        }

        MaskingDocumentWriter pipeline = configBuilder.build();

        // run export
        DocumentTransfer copyExport = new DocumentTransfer(source, pipeline);
        CancellableCallbacks callbacks = new CancellableCallbacks(new CsvPreviewCallbacks(this, previewSource
        ));
        copyExport.setCallbacks(callbacks);

        outputPreview.setProgressVisible(true);

        // Runs the transfer on the common pool, the default executor of runAsync; the progress
        // indicator is turned on just before.
        CompletableFuture.runAsync(copyExport);
    }

    /**
     * rowNumber is a source column index into targetFieldNames. Indexes at or past the header
     * count are ignored.
     */
    final void setFieldName(int rowNumber, String name) {
        if(rowNumber < csvOptions.headers.size()) {
            csvOptions.targetFieldNames.set(rowNumber, name);
        }
    }

    /**
     * Maps flags given in mapping-table order back to source column order through fieldMappings.
     * Arrays of the wrong length leave the options unchanged.
     */
    private void setIgnoredFields(Boolean[] mappingIgnores) {

        // sanity:
        if(mappingIgnores.length != fieldMappings.size() ||
           csvOptions == null ||
                csvOptions.ignoredFields == null ||
                csvOptions.ignoredFields.length < mappingIgnores.length) {
            return;
        }

        // update matrix
        for(int field = 0; field < mappingIgnores.length; field++) {
            Boolean ignoreField = mappingIgnores[field];

            // get field row index in pairs
            int originalFieldRow = ((Integer)((Pair)fieldMappings.get(field)).getSecond()).intValue();

            // just in case:
            if(originalFieldRow < csvOptions.ignoredFields.length) {
                csvOptions.ignoredFields[originalFieldRow] = ignoreField;
            }
        }
    }

    /**
     * Same mapping as setIgnoredFields, for field types: table row i writes fieldTypes at the
     * source column of mapping i.
     */
    private void setFieldTypes(ExportFieldType[] fieldTypes) {
        // sanity:
        if(fieldTypes.length != fieldMappings.size() ||
           csvOptions == null ||
                csvOptions.fieldTypes == null ||
                csvOptions.fieldTypes.length < fieldTypes.length) {
            return;
        }

        // update matrix
        for(int field = 0; field < fieldTypes.length; field++) {
            ExportFieldType fieldType = fieldTypes[field];

            // get field row index in pairs
            int originalFieldRow = ((Integer)((Pair)fieldMappings.get(field)).getSecond()).intValue();

            // just in case:
            if(originalFieldRow < csvOptions.fieldTypes.length) {
                csvOptions.fieldTypes[originalFieldRow] = fieldType;
            }
        }
    }

    /**
     * The three arrays must have equal length; otherwise null is returned and no table is created.
     * Each row of the table comes from MappingModel.rowAt, and its columns are name, type
     * (editable) and overwrite name (editable).
     */
    private ViewerHandle createMappingTable(Composite parent, List rowNames,
    List rowNameOverrides, ExportFieldType[] selectedOverrides,
    Boolean[] ignoreFlags) {
        
        if(rowNames.size() != selectedOverrides.length || selectedOverrides.length != ignoreFlags.length) {
            return null;
        }

        // The parent's layout is reset each time because tables are disposed and recreated in it.
        parent.setLayout(GridLayoutBuilder.fillDefaults().create());

        // model contains initialized rows.
        MappingModel model = new MappingModel(rowNames, rowNameOverrides, selectedOverrides, ignoreFlags);

        // transform view model to rows
        List rows = new ArrayList<>(rowNames.size());

        for(int i = 0; i < rowNames.size(); i++) {
            rows.add(model.rowAt(i));
        }

        TableColumnViewer table = TableColumnViewer.createWithFlag(parent, 0, false, true);
        table.setLayoutData(GridDataBuilder.swtDefaults().
                align(GridData.FILL, GridData.FILL).grab(true, true).create());

        if (Platform.isWindows() && !ThemeSettings.INSTANCE.isDarkTheme()) {
            table.setLinesVisible(true);
        }

        table.setAutoSizeColumns(true);

        table.addHandler(new RowRemoveHandler(this, table));

        // COLUMNS
        //
        // add name column
        ItemImpl n = new ItemImpl();

        n.setText("Field name");
        n.setWidth(200);
        n.setFormatter(new NameColumnHandler(this));

        // add type column
        ItemImpl t = new ItemImpl();

        t.setText("Type");
        t.setWidth(250);
        t.setFormatter(new TypeColumnLabelHandler(this));
        t.setEditorFactory(new TypeCellEditor(this, table));

        // add override name column
        ItemImpl o = new ItemImpl();

        o.setText("Overwrite name");
        o.setWidth(200);
        o.setFormatter(new OverwriteColumnHandler(this));
        o.setEditorFactory(new OverwriteCellEditor(this, table));

        // All rows and the three columns are set in a single replaceItems call.
        table.replaceItems(rows, Arrays.asList(new ItemImpl[]{n, t, o}));

        parent.redraw();
        // Laid out later so the new table is sized after it has been created.
        SwtUtils.asyncExec(parent, () -> {
            parent.layout(true, true);
        });

        return table;
    }

    /**
     * Only detaches the listener, so later events from that connection reach this tab no more.
     */
    private void handleConnectionEvent() {
        detachTargetListener();
    }

    /**
     * Create a list of mandatory field validation error messages if
     * any field validation errors exist
     *
     * @return List containing any validation error messages or an empty list
     */
    private List collectValidationErrors() {

        // Messages are collected in this order: source, target, connection still registered,
        // delimiter, qualifier.
        List errors = new ArrayList();

        if (importSource == null) {
            errors.add("No import source selected");
        }

        if (targetConnection == null || targetDatabase == null || targetCollection == null) {
            errors.add("No target collection selected");
        }
        
        // The target connection must still be registered in ConnectionManager.
        if (targetConnection != null && ConnectionManager.getInstance().getConnection(targetConnection.getId()) == null) {
            errors.add("The source connection set for this Import operation is no longer saved in the Connection Manager. Please select a valid MongoDB source connection.");
        }

        // only check delimiter if "other" is selected
        boolean delimterNotDefined = delimiterCombo.getSelectionIndex() == delimiterCombo.indexOf("Other") && otherDelimiterText.getText().isEmpty();
        if (delimterNotDefined) {
            errors.add("Unspecified CSV delimiter");
        }

        if (textQualifierText.getText().isEmpty()) {
            errors.add("Unspecified text qualifier");
        }

        return errors;
    }

    /**
     * Registers the tab for changes to this masking unit and removes it again when the tab is
     * disposed.
     */
    private void attachMaskingTab(MaskingUnit maskingConfig) {
        maskingConfig.addListener(this);
        addDisposeListener(event -> maskingConfig.removeListener(this));
    }

    @Override
    public void onModelChanged(Object ignored) {
        refresh();
        updateMaskedCount(dataMasking);
        markDirty();
    }

    @Override
    public EditableTask getTask() {
        return taskBinding;
    }

    @Override
    public void onCloseRequested(CloseEvent closeEvent) {

        // if there are unsaved changes, ask to save them
        if (unsavedChanges) {
            // Asks only when there are unsaved changes; otherwise the close goes ahead without a
            // prompt.
            UnsavedChangesPrompt.promptToSaveChanges(this, closeEvent, taskBinding);
        }
    }

    @Override
    public boolean onClose(boolean forceClose) {

        // A forced close skips the confirmation.
        if(!forceClose && !confirmClose()) {
            return false;
        }

        tabItemWrapper.getTabItem().dispose();
        
        return true;
    }

    /**
     * Writes the keys that the SaveState constructor reads back: dirty flag, delimiter, qualifier,
     * skip count, path, radio states, target names, source, insertion mode, CSV options, masking,
     * task name and id, job id and connection id.
     */
    public SaveState buildSaveState() {

        SaveState state = new SaveState();

        saveBaseState(state);
        putUnsavedState(state);
        putFileState(state);
        putTargetState(state);
        putSourceState(state);

        putMaskingState(state);
        saveConnectionState(state);
        
        if(taskBinding.getTaskName() != null) {
            state.put("taskName", taskBinding.getTaskName());
        }
        if(taskBinding.getTaskId() != null) {
            state.put("taskId", taskBinding.getTaskId());
        }
        
        state.put("importJobId", importJob.getId());
        
        // The connection id is stored only when a connection is set.
        if(targetConnection != null) { 
            state.put("targetConnectionId", targetConnection.getId());
        }
        
        return state;
    }

    private void putMaskingState(SaveState state) {
        state.put("dmUnit", this.dataMasking.toMap());
    }

    private void putUnsavedState(SaveState state) {
        state.put("unsavedChanges", unsavedChanges);
    }

    private void putFileState(SaveState state) {
        state.put("otherDelimiter", this.otherDelimiterText.getText());
        state.put("textQualifier", this.textQualifierText.getText());
        state.put("skipFirstNLines", this.skipLinesSpinner.getSelection());
        state.put("csvFilePath", this.filePathText.getPath());
        state.put("isUseClipboard", this.clipboardRadio.getSelection());
        state.put("isUseFile", this.fileRadio.getSelection());
    }

    private void putTargetState(SaveState state) {

        // Database and collection are stored only as a pair; when one is missing neither is
        // written, and the readers use their fallback.
        if(targetDatabase != null && targetCollection != null) {
            state.put("targetDatabase", targetDatabase);
            state.put("targetCollection", targetCollection);
        }
        
    }

    private void putSourceState(SaveState state) {
        if(importSource != null) {
            state.put("source", this.importSource.toMap());
        }
        if(insertionMode != null) {
            state.put("insertionMode", insertionMode.name());
        }
        if(csvOptions != null) {
            state.put("csvOptions", csvOptions.toMap());
        }
    }
    
    private void readUnsavedState(SaveState state) {
        // The key must be present, since a missing value fails when unboxed to boolean.
        unsavedChanges = (Boolean) state.get("unsavedChanges");
    }
    
    private void restoreFileState(SaveState state) {
        this.otherDelimiterText.setText((String) state.get("otherDelimiter"));
        this.textQualifierText.setText((String) state.get("textQualifier"));
        this.skipLinesSpinner.setSelection((Integer) state.get("skipFirstNLines"));
        // Re-syncs noHeader from the header check box; suppressRefresh prevents the parse this
        // would otherwise start.
        updateHeaderOption();
        String path = (String) state.get("csvFilePath");
        if(path != null) {
            this.filePathText.setPath(path);
        }

        // Clipboard takes precedence when both flags are true. The file source is reopened without
        // clearing the restored target field names.
        if((boolean)state.get("isUseClipboard") == true) {
            selectClipboardSource();
        } else if((boolean) state.get("isUseFile") == true) {
            selectFileSource(false);
        }
    }
    
    /**
     * Replaces source, insertion mode and options when present, then rebuilds the job's single
     * unit. currentJobConfig reads the connection id as it stands at that moment.
     */
    private void restoreSourceState(SaveState state) {
        Map sourceState = (Map)state.get("source");
        if (sourceState != null) {
           this.importSource = SourceDescriptor.fromMap(sourceState);
        }
        String insertMode = (String) state.get("insertionMode");
        if (insertMode != null) {
           // valueOf throws for a name that is not an InsertionMode constant.
           this.insertionMode = InsertionMode.valueOf(insertMode);
        }
        Map importOptions = (Map)state.get("csvOptions");
        if (importOptions != null) {
           this.csvOptions = CsvOptions.fromMap(importOptions);
        }
        
        importJob.setUnits(Collections.<ImportUnit>singletonList(currentJobConfig()));
    }
    
    private void restoreMaskingState(SaveState state) {
        try {
            // Any failure while reading the masking state falls back to a new empty masking unit.
            // The unit is attached as a listener in both cases.
            this.dataMasking = MaskingUnit.fromMap(new MaskingJob(), (Map)state.get("dmUnit"));
            updateMaskedCount(dataMasking);
        } catch (Exception e) {
            Logger.error(e);
            this.dataMasking = MaskingUnit.create(new MaskingJob(), "", "");
        }

        attachMaskingTab(dataMasking);
    }

    /**
     * Shows the number of masking rules, or 0 when there is no config. The label is updated only
     * when masking is available.
     */
    private void updateMaskedCount(MaskingUnit dataMasking) {
        if (DocumentLoader.isDataMaskingAvailable()) {
            MaskingConfig structure = dataMasking.getConfig();
            int numMaskedFields = structure == null ? 0 : structure.getRules().size();
            DocumentLoader.showMaskedFieldCount(this.maskedFieldsLabel, numMaskedFields);
        }
    }
    
    /**
     * Falls back to the "textDB" value of the state registered under the id stored at
     * "connDBCollSelectionComposite". Any failure there is logged and yields null.
     */
    private String readTargetDatabase(SaveState saved) {
        String targetDb = (String) saved.get("targetDatabase");
        if (targetDb == null) {
            try {
                Map stateMap = (Map) saved.get("connDBCollSelectionComposite");
                targetDb = (String) TabRegistry.getInstance().find((String)stateMap.get("id")).get("textDB");
            } catch (Exception e) {
                Logger.error(e);
                
                return null;
            }
        }
        
        return targetDb;
    }
    
    /**
     * Same fallback as readTargetDatabase, reading "textCollection".
     */
    private String readTargetCollection(SaveState saved) {
        String targetColl = (String) saved.get("targetCollection");
        if (targetColl == null) {
            try {
                Map stateMap = (Map) saved.get("connDBCollSelectionComposite");
                targetColl = (String) TabRegistry.getInstance().find((String)stateMap.get("id")).get("textCollection");
            } catch (Exception e) {
                Logger.error(e);
                
                return null;
            }
        }
        
        return targetColl;
    }
    
    @Override
    public void onSave() {
        
        // When saving is allowed, the target collection is refreshed in the main window.
        if(!canSave()) { 
            return;
        }
        
        AppWindow.getInstance().refreshCollection(targetConnection, targetDatabase, targetCollection);
    }

    @Override
    public StatefulFactory saveState() {
        // The tab's state is the SaveState built from the current settings.
        return buildSaveState();
    }
}
