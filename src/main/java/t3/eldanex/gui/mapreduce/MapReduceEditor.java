package t3.eldanex.gui.mapreduce;

import com.mongodb.client.MapReduceIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.MapReduceAction;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.lang3.math.NumberUtils;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.DocumentUtils;
import app.utils.Feature;
import app.utils.TitledTab;
import app.utils.connman.OpenConnection;
import app.utils.docsview.LiveCollectionView;
import app.utils.gui.TabId;
import t3.eldanex.gui.history.RecentFilesStore;
import t3.utils.aq.tabfolder.AbstractTabContent;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.preferences.AppPreferences;
import t3.utils.state.StatefulFactory;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The map-reduce editor: the input collection, tabs for the input data, the map, reduce and
 * finalize functions, the scope and the output options, and a tab for each job run or sample
 * taken, which shows its results.
 */
public class MapReduceEditor extends AbstractTabContent implements TitledTab {

    /**
     * The area of the editor that had the focus last.
     */
    TabId currentTab = TabId.TOP_LEVEL_TAB;

    /**
     * Whether a job is running.
     */
    boolean running;

    /**
     * Whether a job has been run since the editor was opened.
     */
    boolean executed;

    /**
     * Whether the tabs of earlier jobs stay open when a new job is run.
     */
    boolean retainTabs = AppPreferences.getInstance().isRetainTabs();

    ToolItem runToolItem;
    ToolItem retainTabsItem;

    /**
     * The option tabs by name; each registers itself here when it is built.
     */
    final Map<String, ParametersTab> parametersTabs = new LinkedHashMap<>();

    final FunctionValidator validator = new FunctionValidator();
    final JsonValidator jsonValidator = new JsonValidator();

    final AppWindow appWindow;

    /**
     * Holds the option tabs and the job tabs.
     */
    ControlTabFolder tabFolder;

    /**
     * The tab folder's area, below the collection input.
     */
    Composite results;

    private final OpenConnection connection;
    private final String databaseName;
    private Text collectionText;
    private SashForm split;
    private Composite stagesPanel;
    private CTabItem currentItem;
    private final RecentFilesStore recentFiles = new RecentFilesStore("mapreduce");

    /** The job file the options were last opened from or saved to; null for none. */
    private String filePath;
    private boolean savedQuery;
    private boolean modified;

    /**
     * The state of a restored editor whose connection could not be opened; it is saved again as it
     * was.
     */
    private MapReduceTab unrestoredState;

    /**
     * Restores the editor from its saved state; one whose connection cannot be opened comes back
     * disabled, as the connection tabs do, and keeps that state (see saveState).
     */
    MapReduceEditor(MapReduceTab state, TabContext context) {
        this((AppWindow) context.get("appWindow"), (Composite) context.get("parent"),
                AppWindow.getInstance().getConnectionManager().loadConnection(UUID.fromString((String) state.get("connectionId")), false),
                (String) state.get("database"), (String) state.get("collection"));
        if (connection == null) {
            unrestoredState = state;
            disableContent();
        }
    }

    public MapReduceEditor(AppWindow appWindow, Composite parent, OpenConnection connection, String databaseName, String collectionName) {
        super(parent, SWT.NONE);
        this.appWindow = appWindow;
        this.connection = connection;
        this.databaseName = databaseName;

        setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(0, 0).build());
        createToolBar();

        Composite inputRow = new Composite(this, SWT.NONE);
        inputRow.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        inputRow.setLayout(GridLayoutBuilder.create().columns(2).build());
        Label collectionLabel = new Label(inputRow, SWT.NONE);
        collectionLabel.setText("Input collection: " + databaseName + ".");
        collectionText = new Text(inputRow, SWT.BORDER);
        collectionText.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        collectionText.setText(collectionName == null ? "" : collectionName);
        collectionText.addModifyListener(e -> setDirty(true));
        collectionText.addFocusListener(new FocusRefreshListener(this));

        split = new SashForm(this, SWT.VERTICAL);
        split.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        results = new Composite(split, SWT.NONE);
        results.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        stagesPanel = results;
        tabFolder = new ControlTabFolder(results, false);
        tabFolder.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        tabFolder.addSelectionListener(new TabFolderSelectionListener(this));
        tabFolder.addCTabFolder2Listener(new TabCloseGuard(this));

        InputTab.getInstance(this, null, null, null);
        MapTab.getInstance(this);
        ReduceFunctionTab.getInstance(this);
        FinalizeFunctionTab.getInstance(this);
        ScopeTab.getInstance(this);
        MapReduceOptionsTab.open(this);
        tabFolder.setSelection(0);
    }

    private void createToolBar() {
        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        toolBar.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        runToolItem = new ToolItem(toolBar, SWT.PUSH);
        runToolItem.setImage(ImageRegistry.getImage(IconName.Run));
        runToolItem.setText("Execute");
        runToolItem.setToolTipText("Run the map-reduce job");
        runToolItem.addSelectionListener(new ExecuteSelectionAdapter(this));

        ToolItem inputItem = new ToolItem(toolBar, SWT.PUSH);
        inputItem.setText("Show Input");
        inputItem.setToolTipText("Show the input of the selected stage");
        inputItem.addSelectionListener(new SelectedTabActionAdapter(this));

        ToolItem outputItem = new ToolItem(toolBar, SWT.PUSH);
        outputItem.setText("Show Output");
        outputItem.setToolTipText("Show the output of the selected stage");
        outputItem.addSelectionListener(new TabSelectionOutputListener(this));

        ToolItem openItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        openItem.setImage(ImageRegistry.getImage(IconName.OpenFile));
        openItem.setToolTipText("Open a job file (the arrow lists the recent ones)");
        openItem.addSelectionListener(new ToolItemSelectionListener(this, toolBar, openItem));

        Menu saveMenu = new Menu(getShell(), SWT.POP_UP);
        MenuItem saveMenuItem = new MenuItem(saveMenu, SWT.PUSH);
        saveMenuItem.setText("Save");
        saveMenuItem.addSelectionListener(new SaveJobListener(this));
        MenuItem saveAsMenuItem = new MenuItem(saveMenu, SWT.PUSH);
        saveAsMenuItem.setText("Save as...");
        saveAsMenuItem.addSelectionListener(new SaveJobAsListener(this));
        ToolItem saveItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        saveItem.setImage(ImageRegistry.getImage(IconName.Save));
        saveItem.setToolTipText("Save the job's options to a file");
        saveItem.addSelectionListener(new ToolItemDropdownListener(this, saveItem, toolBar, saveMenu));

        retainTabsItem = new ToolItem(toolBar, SWT.CHECK);
        retainTabsItem.setImage(ImageRegistry.getImage(retainTabs ? IconName.RetainTabsToggled : IconName.RetainTabs));
        retainTabsItem.setToolTipText("Keep the tabs of earlier jobs open");
        retainTabsItem.addSelectionListener(new RetainTabsToggleListener(this));

        ToolItem helpItem = new ToolItem(toolBar, SWT.PUSH);
        helpItem.setImage(ImageRegistry.getImage(IconName.Help));
        helpItem.setToolTipText("Map-reduce documentation");
        helpItem.addSelectionListener(new OpenUrlSelectionListener(this));
    }

    // ------------------------------------------------------------------ collection

    public OpenConnection getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionText.getText().trim();
    }

    void focusCollectionInput() {
        collectionText.setFocus();
    }

    /**
     * How many documents a sample of a stage's input or output shows: the options tab's Preview
     * limit (the page size while it holds no number).
     */
    int getSampleLimit() {
        return NumberUtils.toInt(((MapReduceOptionsTab) getTab(MapReduceOptionsTab.class)).previewLimitText.getText().trim(),
                AppPreferences.getInstance().getPageSize());
    }

    RecentFilesStore getRecentFiles() {
        return recentFiles;
    }

    // ------------------------------------------------------------------ tabs

    /**
     * The open option tab of the class, or null.
     */
    ParametersTab getTab(Class<? extends ParametersTab> type) {
        for (ParametersTab tab : parametersTabs.values()) {
            if (type.isInstance(tab)) {
                return tab;
            }
        }
        return null;
    }

    void setCurrentTab(CTabItem item) {
        this.currentItem = item;
    }

    /**
     * Gives the focus back to the selected tab.
     */
    void restoreFocus() {
        if (currentItem != null && !currentItem.isDisposed() && currentItem.getControl() != null) {
            currentItem.getControl().setFocus();
        }
    }

    void setStagesVisible(boolean visible) {
        split.setMaximizedControl(visible ? null : stagesPanel);
    }

    /**
     * Updates the titles of the option tabs (a tab left out of the job says so).
     */
    void refreshTabs() {
        for (ParametersTab tab : parametersTabs.values()) {
            tab.setUsedInJob(tab.isUsedInJob());
        }
    }

    void refreshTabLayout() {
        tabFolder.layout(true, true);
    }

    void refreshUi() {
        refreshTabs();
        runToolItem.setEnabled(!running);
        layout(true, true);
    }

    void updateView() {
        refreshUi();
    }

    void onResultsTabActivated() {
        currentTab = TabId.RESULTS_TAB;
    }

    void setDirty(boolean dirty) {
        modified = dirty;
        if (getTabItem() != null) {
            getTabItem().setDirty(dirty);
        }
    }

    void markDirty(boolean dirty) {
        setDirty(dirty);
    }

    void showError(String message) {
        DialogUtils.showError(getShell(), "Map-Reduce", message);
    }

    /**
     * Opens a tab that shows a collection view, for the input data of the job.
     */
    LiveCollectionView openResultsView(String title) {
        Composite panel = new Composite(tabFolder, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        MapReduceResultsTab view = new MapReduceResultsTab(this, panel, app.utils.docsview.DocsViewType.MAP_REDUCE,
                appWindow.getWindowContext(), connection, AppPreferences.getInstance().getDefaultResultView(), Feature.MAP_REDUCE);
        view.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        CTabItem item = tabFolder.addTab(title, panel, true);
        tabFolder.setSelection(item);
        return view;
    }

    // ------------------------------------------------------------------ jobs

    /**
     * The options of the job from the option tabs used in it.
     *
     * @return the options, or null after the errors of the tabs were shown
     */
    private Map<String, Object> collectOptions() {
        Map<String, Object> options = new LinkedHashMap<>();
        List<String> errors = new ArrayList<>();
        for (ParametersTab tab : parametersTabs.values()) {
            if (tab.isUsedInJob()) {
                errors.addAll(tab.parseEntries(options));
            }
        }
        if (!errors.isEmpty()) {
            showError(String.join("\n", errors));
            return null;
        }
        return options;
    }

    /**
     * Runs the job with the options of the tabs and shows it in a new job tab.
     */
    void executeJob() {
        Map<String, Object> options = collectOptions();
        if (options == null) {
            return;
        }
        if (!retainTabs) {
            for (CTabItem item : tabFolder.getItems()) {
                if (item.getControl() instanceof JobTab && !((JobTab) item.getControl()).pinned) {
                    ((JobTab) item.getControl()).close();
                }
            }
        }
        executed = true;
        runJob(new JobTab(this, options, getTabItem()), options, -1);
    }

    /**
     * Runs a sample job of the options of the tabs, limited to {@link #getSampleLimit()} input
     * documents, with inline output.
     *
     * @param withFinalize whether the finalize function is applied
     */
    void sample(String title, boolean withFinalize) {
        Map<String, Object> options = collectOptions();
        if (options == null) {
            return;
        }
        if (!withFinalize) {
            options.remove("finalize");
        }
        options.put("outAction", t3.utils.jobs.OutputAction.INLINE);
        runJob(new JobTab(this, options, title, getTabItem()), options, getSampleLimit());
    }

    /**
     * Runs a sample job that shows the values the map function emits, grouped by key: the reduce
     * function is replaced by one that passes the values on, and finalize is left out.
     *
     * @param mapOutput whether the sample is shown as the map output (true) or as the reduce input
     *                  (false); both are the emitted values grouped by key
     */
    void sampleAndShow(String title, boolean mapOutput) {
        Map<String, Object> options = collectOptions();
        if (options == null) {
            return;
        }
        options.remove("finalize");
        options.put("reduce", "function(key, values) { return { values: values }; }");
        options.put("outAction", t3.utils.jobs.OutputAction.INLINE);
        runJob(new JobTab(this, options, title, getTabItem()), options, getSampleLimit());
    }

    /**
     * Takes the options as changed: the editor is marked dirty as asked and its tabs updated. No
     * job runs here: a job runs from Execute only, which is disabled while one runs (the next
     * Execute closes the tabs of the earlier jobs).
     */
    void applyData(boolean dirty) {
        setDirty(dirty);
        refreshUi();
    }

    /**
     * Runs the job on a background thread and reports to the job tab.
     *
     * @param sampleLimit the limit on input documents, -1 for the limit of the input tab
     */
    private void runJob(t3.utils.jobs.JobEvents events, Map<String, Object> options, int sampleLimit) {
        running = true;
        refreshUi();
        events.setStartTime(new Date());
        events.setRunning(true);
        String collectionName = getCollectionName();
        Thread thread = new Thread(() -> {
            long start = System.nanoTime();
            try {
                MongoCollection<Document> collection = connection.getDatabase(databaseName).getCollection(collectionName);
                MapReduceIterable<Document> job = collection.mapReduce((String) options.get("map"), (String) options.get("reduce"));
                if (options.get("finalize") != null) {
                    job.finalizeFunction((String) options.get("finalize"));
                }
                if (options.get("query") != null) {
                    job.filter(Document.parse((String) options.get("query")));
                }
                if (options.get("sort") != null) {
                    job.sort(Document.parse((String) options.get("sort")));
                }
                if (sampleLimit > 0) {
                    job.limit(sampleLimit);
                } else if (options.get("limit") != null) {
                    job.limit((Integer) options.get("limit"));
                }
                if (options.get("scope") != null) {
                    job.scope(Document.parse((String) options.get("scope")));
                }
                t3.utils.jobs.OutputAction action = (t3.utils.jobs.OutputAction) options.getOrDefault("outAction",
                        t3.utils.jobs.OutputAction.INLINE);
                events.setOutputAction(action);
                if (action == t3.utils.jobs.OutputAction.INLINE) {
                    List<Document> documents = job.into(new ArrayList<>());
                    events.setOutputCount(documents.size());
                    events.setResults(documents);
                } else {
                    String outputDatabase = (String) options.getOrDefault("db", databaseName);
                    job.collectionName((String) options.get("out")).databaseName(outputDatabase)
                            .action(MapReduceAction.valueOf(action.name()))
                            .sharded(Boolean.TRUE.equals(options.get("sharded"))).nonAtomic(Boolean.TRUE.equals(options.get("nonAtomic")));
                    job.toCollection();
                    events.setDatabaseName(outputDatabase);
                    events.setCollectionName((String) options.get("out"));
                }
                events.setDuration(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start));
                events.setEndTime(new Date());
                events.setResultsReady(true);
                events.setRunning(false);
                events.refresh();
            } catch (Exception e) {
                Logger.error(e, "Map-reduce job failed");
                events.setDuration(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start));
                events.addError(e, true);
            } finally {
                getDisplay().asyncExec(() -> {
                    if (!isDisposed()) {
                        running = false;
                        refreshUi();
                    }
                });
            }
        }, "map-reduce job");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Saves the job's options to its file, or to a JSON file chosen by the user.
     */
    void saveJob() {
        appWindow.save(this);
    }

    // ------------------------------------------------------------------ job files (TitledTab)

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public void setFilePath(String path) {
        this.filePath = path;
    }

    @Override
    public boolean isSavedQuery() {
        return savedQuery;
    }

    @Override
    public void setSavedQuery(boolean savedQuery) {
        this.savedQuery = savedQuery;
    }

    @Override
    public boolean hasUnsavedChanges() {
        return modified;
    }

    @Override
    public void setModified(boolean modified) {
        setDirty(modified);
    }

    /**
     * Sets the option tabs to the job saved in the JSON file (see {@link #getEditorText()}).
     */
    @Override
    public boolean openFile(String path, String name) throws Exception {
        Document job = Document.parse(new String(Files.readAllBytes(Paths.get(name)), StandardCharsets.UTF_8));
        InputTab input = (InputTab) getTab(InputTab.class);
        input.setQuery(job.getString("query"));
        input.setSort(job.getString("sort"));
        input.setLimit(job.get("limit") == null ? null : String.valueOf(job.get("limit")));
        ((MapTab) getTab(MapTab.class)).mapEditor.setText(job.getString("map"));
        ((ReduceFunctionTab) getTab(ReduceFunctionTab.class)).reduceEditor.setText(job.getString("reduce"));
        FinalizeFunctionTab finalizeTab = (FinalizeFunctionTab) getTab(FinalizeFunctionTab.class);
        finalizeTab.setUsedInJob(job.getString("finalize") != null);
        if (job.getString("finalize") != null) {
            finalizeTab.setFunctionText(job.getString("finalize"));
        }
        ScopeTab scopeTab = (ScopeTab) getTab(ScopeTab.class);
        scopeTab.setUsedInJob(job.getString("scope") != null);
        if (job.getString("scope") != null) {
            scopeTab.setScopeText(job.getString("scope"));
        }
        MapReduceOptionsTab optionsTab = (MapReduceOptionsTab) getTab(MapReduceOptionsTab.class);
        optionsTab.setOutput(t3.utils.jobs.OutputAction.valueOf(job.getString("outAction")), job.getString("out"));
        if (job.getString("db") != null) {
            optionsTab.selectDatabase(job.getString("db"));
        }
        optionsTab.shardedCheck.setSelection(job.getBoolean("sharded", false));
        optionsTab.nonAtomicCheck.setSelection(job.getBoolean("nonAtomic", false));
        filePath = path;
        setDirty(false);
        return true;
    }

    /**
     * The job's options as JSON; null (nothing to save) after the errors of the tabs were shown.
     */
    @Override
    public String getEditorText() {
        Map<String, Object> options = collectOptions();
        if (options == null) {
            return null;
        }
        Document document = new Document();
        options.forEach((key, value) -> document.put(key, value instanceof Enum ? ((Enum) value).name() : value));
        return DocumentUtils.toJsonText(document);
    }

    @Override
    public boolean writeFile(String path, String text) throws IOException {
        Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
        recentFiles.addRecentFile(path);
        return true;
    }

    @Override
    public void showScriptError(String message, Exception exception) {
        DialogUtils.showError(getShell(), message, exception.getMessage());
    }

    @Override
    public boolean isActive() {
        return !isDisposed();
    }

    @Override
    public Feature getAppFeature() {
        return Feature.MAP_REDUCE;
    }

    @Override
    public void logFileOpened(String path) {
        recentFiles.addRecentFile(path);
    }

    // ------------------------------------------------------------------ state

    @Override
    public StatefulFactory saveState() {
        if (connection == null) {
            return unrestoredState;
        }
        MapReduceTab state = new MapReduceTab();
        state.getParams().put("connectionId", connection.getId().toString());
        state.getParams().put("database", databaseName);
        state.getParams().put("collection", getCollectionName());
        // each option tab comes back from its own state, with the values of its widgets (see the
        // tabs' getInstance and restoreControls)
        for (ParametersTab tab : parametersTabs.values()) {
            TabState tabState = (TabState) tab.saveState();
            tab.saveControls(tabState);
            state.getParams().put(tab.getClass().getSimpleName(), tabState);
        }
        return state;
    }

    /**
     * Checks the map, reduce and finalize functions before a job is run.
     */
    static class FunctionValidator {

        private static final Pattern FUNCTION = Pattern.compile("^function\\s*\\w*\\s*\\([^)]*\\)\\s*\\{[\\s\\S]*\\}$");

        /**
         * @return the error, or null for a valid function
         */
        String validateMap(String text) {
            return validate("map", text);
        }

        String validateReduce(String text) {
            return validate("reduce", text);
        }

        String validateFinalize(String text) {
            return validate("finalize", text);
        }

        private static String validate(String name, String text) {
            if (text == null || text.isBlank()) {
                return "The " + name + " function is empty";
            }
            if (!FUNCTION.matcher(text.trim()).matches()) {
                return "The " + name + " function must be written as function(...) { ... }";
            }
            return null;
        }
    }

    /**
     * Checks the JSON documents of the input and scope tabs.
     */
    static class JsonValidator {

        /**
         * @return the parser's error, or null for a valid document
         */
        String validate(String text) {
            try {
                Document.parse(text);
                return null;
            } catch (Exception e) {
                return e.getMessage();
            }
        }
    }
}
