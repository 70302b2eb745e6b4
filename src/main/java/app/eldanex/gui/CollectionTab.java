/*
 * Builds the editor tab for one database collection: a top bar, toolbar and query boxes sit above
 * a split pane that holds the results tabs (Result, Query Code, Explain) on one side and, on the
 * other, a holder whose stack layout shows either the visual query builder or the AI helper. Query
 * text travels from the boxes to the runner, and completed results feed a sampled schema back into
 * the builder's field lists. A daemon timer and UI-thread code share a pending-refresh flag under
 * a lock, so edits made while the builder is shown are loaded into it later rather than on every
 * keystroke. The builder and the AI helper exclude each other: opening one hides the other and
 * clears its toggle. Paging and refresh actions wait for a live connection before running, and tab
 * selection, view type, sash weights and builder state are written to and read back from TabState.
 */
package app.eldanex.gui;

import com.google.common.util.concurrent.SettableFuture;
import com.mongodb.client.model.Collation;

import java.util.Optional;
import java.util.Timer;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.gui.aihelp.AiHelpComposite;
import t3.eldanex.gui.ai.helper.AiHelperContext;
import eldanex.gui.events.ConnectionObserver;
import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.querycode.TabKind;
import t3.eldanex.gui.tour.CollectionTutorial;
import t3.eldanex.gui.querycode.QueryCodeWidget;
import t3.eldanex.mongodb.query.VisualQueryBuilder;
import app.utils.AppInfo;
import app.utils.ClipboardUtil;
import app.utils.DocumentQuery;
import app.utils.Feature;
import app.utils.FutureCallbacks;
import app.utils.QueryCodeFormatter;
import t3.utils.policy.AiHelperPolicy;
import t3.utils.analytics.Analytics;
import t3.utils.codegen.CodeGenerators;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import app.utils.docsview.FieldContext;
import app.utils.docsview.ResultsView;
import app.utils.docsview.DocsViewType;
import app.utils.docsview.ViewMode;
import app.utils.document.RootNode;
import t3.utils.json.JsonParseException2;
import t3.utils.plan.ExplainOptions;
import t3.utils.plan.ui.ExplainTab;
import t3.utils.explain.ui.ExplainMode;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.PageTraversalTab;
import app.utils.gui.TabId;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.stream.scan.MongoSchemaScanner;
import t3.utils.preferences.AppPreferences;
import t3.utils.preferences.PreferenceKey;
import t3.utils.preferences.PreferenceListener;
import t3.utils.preferences.PreferencesManager;
import t3.utils.preferences.PropertyStore;
import t3.utils.views.ViewLayout;
import t3.utils.query.CursorQuery;
import t3.utils.query.FindQuery;
import t3.utils.collectionview.AbstractCollectionTab;
import t3.utils.collectionview.FindScriptParser;
import t3.utils.schema.SchemaScanner;
import t3.utils.state.Stateful;
import t3.utils.state.TabState;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.SwtUtils;
import t3.utils.swt.TabColorProvider;
import t3.utils.aq.tabfolder.ContainerTabItem;

public abstract class CollectionTab extends AbstractCollectionTab implements ConnectionObserver, TabColorProvider, PageTraversalTab {
    /**
     * Stored as the data of the Result tab; updateToolbarState compares the selected tab's data
     * with it to decide whether result actions are enabled.
     */
    private static final String RESULT_TAB_KEY = "result_tab";
    /**
     * Stored as the data of the Explain tab in the results folder.
     */
    private static final String EXPLAIN_TAB_KEY = "explain_tab";
    /**
     * TabState key for the sash weight of the first child, the results side, since
     * createResultsTabs adds it to the sash before builderHolder.
     */
    private static final String COLL_WEIGHT_KEY = "collWeight";
    /**
     * TabState key for the sash weight of the second child, the builder and AI helper holder.
     */
    private static final String VIS_QUERY_WEIGHT_KEY = "visQueryWeight";
    // UI Components
    protected final SplitPane sash;
    /**
     * Window that opens find results, looks up shell buttons and supplies the sidebar the tour
     * listens to.
     */
    private final AppWindow appWindow;
    /**
     * Guards refreshPending and the decision in refreshVisualBuilder, since the refresh timer's
     * thread and the UI thread both reach them.
     */
    private final Object lock = new Object();
    /**
     * Daemon timer, so it never keeps the JVM alive; startRefreshTimer schedules its task and a
     * dispose listener cancels it.
     */
    private final Timer refreshTimer = new Timer("VQBUpdateTimer", true);
    /**
     * Second child of the sash; hidden unless the builder or an inline AI helper is open, so the
     * results can take the whole width.
     */
    private final Composite builderHolder;
    /**
     * Shares one StackLayout between the visual builder and the AI helper; only
     * stackLayout.topControl is drawn.
     */
    private final Composite builderHost;
    private final StackLayout stackLayout;
    /**
     * True until the first non-null query result arrives; applyResult uses it to force the first
     * schema sample from that result.
     */
    protected boolean initialLoad = true;
    protected ControlTabFolder resultsTabFolder;
    protected QueryCodeWidget queryCodePanel;
    protected ExplainTab explainPanel;
    /**
     * Preference store that VisualQueryBuilder.loadWeights reads the initial sash weights from.
     */
    protected PropertyStore log = PreferencesManager.getInstance().getStore("CollTabQB");
    /**
     * Last code produced for the current operation by refreshQueryCode.
     */
    protected String shellCode = "";
    /**
     * Explain option passed to the explain panel; explainExecution switches it to EXECUTION_STATS
     * only around one refresh.
     */
    protected ExplainOptions viewMode = ExplainOptions.QUERY_PLANNER;
    protected Composite resultPanel;
    protected AiHelpComposite aiHelper;
    /**
     * Set by deferRefresh and cleared on every pass of refreshVisualBuilder; writes happen under
     * lock, and volatile keeps reads current across threads.
     */
    private volatile boolean refreshPending;
    private Composite explainTab;
    /**
     * Set after an explain plan is shown and cleared when refreshQueryCode regenerates the code.
     */
    boolean explainDirty = false;
    /**
     * Schema built from results or from a collection scan; kept even while no builder exists, so
     * ensureVisualBuilder can apply it to a builder created later.
     */
    private RootNode sampleDocument;
    /**
     * Created lazily by ensureVisualBuilder, or at construction when the restored state holds a
     * queryBuilder entry; null until then, so each use checks for it.
     */
    private VisualQueryBuilder visualBuilder;

    protected CollectionTab(Composite parent, AppWindow appWindow, OpenConnection liveConnection,
                         ContainerTabItem callbacks, String dbName, String collectionName) {
        super(parent, SWT.NONE, appWindow.getWindowContext(), liveConnection, callbacks);

        // The tab registers as a connection observer, and the dispose listener on the next line
        // removes it so a closed tab is not left in the list.
        AppWindow.getInstance().getConnectionObservers().add(this);
        addDisposeListener(e -> AppWindow.getInstance().getConnectionObservers().remove(this));

        this.appWindow = appWindow;

        // Makes this composite the control of the container tab item before any child widgets are
        // built.
        callbacks.setControl(this);

        setDatabaseName(dbName);
        setCollectionName(collectionName);

        // Widgets stack in one column in creation order: top bar, spacer, toolbar, spacer, query
        // panel, then the split pane.
        setLayout(GridLayoutBuilder.createColumn().margins(0, 0, 0, 8).build());

        createTopBar(this, Optional.empty());
        SwtUtils.addSpacer(this);
        createToolbarArea(this);
        SwtUtils.addSpacer(this);
        createQueryPanel(this);

        setQueryBuilderShown(AppPreferences.getInstance().isQueryBuilderShown());


        sash = new SplitPane(this, SWT.HORIZONTAL);
        sash.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, true).hint(0,10).build());

        // Results are created before builderHolder, so they are the sash's first child and take
        // weights[0].
        createResultsTabs(sash);

        builderHolder = new Composite(sash, SWT.NONE);
        builderHolder.setLayout(GridLayoutBuilder.createFill().build());
        builderHolder.setLayoutData(GridDataBuilder.createDefault().align(4, 4).grab(true, true).build());
        builderHost = new Composite(builderHolder, SWT.NONE);
        builderHost.setLayoutData(GridDataBuilder.createDefault().align(4, 4).grab(true, true).build());
        stackLayout = new StackLayout();
        builderHost.setLayout(stackLayout);
        createAiHelper();
        // Does nothing when no AI helper was created or no connection was given.
        updateAiHelperConnection(liveConnection, dbName, collectionName);

        TabState state = Stateful.getCurrentSection();

        // A restored tab that saved builder state gets its builder now, so that state has a
        // control to be restored into.
        if (state != null && state.getParentState().get("queryBuilder") != null) {
            createVisualBuilder();
        }

        // Nothing in the stack is shown and the holder stays hidden until the builder or the AI
        // helper is toggled on.
        stackLayout.topControl = null;
        builderHolder.setVisible(false);

        var sashKeyPrefix = "CollectionTab.query_builder_sash.";

        var window = getShell();

        // Each sash change is saved under the prefix plus a key for the current screen; the check
        // returns early once the window is disposed, before the layout store is touched.
        SwtUtils.bindSashWeights(window, sashKeyPrefix, sash, e -> {

            if (SwtUtils.isDisposed(window)) {
                return;
            }

            AppPreferences.getInstance().getLayoutStore().putWeights(sashKeyPrefix + SwtUtils.getScreenKey(window), sash.getWeights());
        });

        // 50 and 50 are passed as the defaults to use when no weights are stored in log.
        sash.setWeights(VisualQueryBuilder.loadWeights(log, 50, 50));

        // The flag is flipped here so that toggleVisualBuilder flips it back, applying the current
        // state to the widgets. If it was false it becomes true, then toggle sets it false and
        // hides the builder; if it was true, toggle checks the feature first and only opens the
        // builder when the check passes.
        queryBuilderCollapsed = !queryBuilderCollapsed;
        toggleVisualBuilder();

        // Starts the periodic check that loads deferred query edits into a shown builder.
        startRefreshTimer();

        // Sets a title only when the tab button is still blank.
        if (StringUtils.isBlank(getTabButton().getText())) {
            updateTitle();
        }

        // Only a change to showDbInCollectionTabs redraws the title, adding or removing the
        // database prefix.
        var preferenceListener = (PreferenceListener) keys -> {

            if (keys.contains("showDbInCollectionTabs")) {
                updateTitle();
            }
        };

        var preferences = AppPreferences.getInstance();
        preferences.addListener(preferenceListener);
        addDisposeListener(e -> preferences.removeListener(preferenceListener));
        // A restored tab shows no tour.
        if (state == null) {
            showFeatureTour();
        }
    }

    /**
     * Shows the collection tour at most once, as the SQL tab shows its own: the flag is stored
     * before the tour starts. Steps 1 to 4 point at the query bar, the builder and AI toggles, the
     * run and save toolbar and the results.
     */
    private void showFeatureTour() {
        // The tour is skipped when the FeatureTour preference is "A" or this tab's tour flag is
        // already 1.
        if (AppPreferences.getInstance().getString(PreferenceKey.FeatureTour).equals("A")
                || AppPreferences.getInstance().getStore().getInt("feature_tour_collection_tab") == 1) {
            return;
        }

        AppPreferences.getInstance().getStore().putInt("feature_tour_collection_tab", 1);
        CollectionTutorial.init(getShell());
        var tour = CollectionTutorial.getInstance();
        tour.showWelcome();
        // A sidebar resize listener is added while the tour is shown.
        appWindow.getSidebar().addControlListener(new SidebarResizeListener(this));

        // Steps 0 and 5, the welcome and the finish, get null as their target control.
        tour.registerAction(0, tour::showWelcome, null);
        tour.registerAction(1, () -> tour.showFilterStep(queryContainer), queryContainer);
        tour.registerAction(2, () -> tour.showQueryStep(secondaryBar), secondaryBar);
        tour.registerAction(3, () -> tour.showRunStep(actionBar), actionBar);
        tour.registerAction(4, () -> tour.showResultsStep(resultsTabFolder), resultsTabFolder);
        tour.registerAction(5, tour::showFinished, null);
    }

    /**
     * Runs the query of a tab the user has opened, with the text its opener put in the query bar,
     * when the preferences and the tab's connection both ask for it; a tab whose opener has run a
     * query already (a find), that has no collection yet or whose edition has no collection tab by
     * then runs none (this run asks for no upgrade).
     */
    void runOnOpen() {
        // getAutoRunQueries is a Boolean, so only an explicit FALSE blocks the run; null counts as
        // allowed. The first page is loaded with pageSize documents from skip 0.
        if (currentToken() == null && getCollectionName() != null && AppInfo.hasFeature(Feature.COLLECTION_TAB)
                && AppPreferences.getInstance().isAutoExecuteQuery()
                && !Boolean.FALSE.equals(getConnection().getConfig().getAutoRunQueries())) {
            loadDocuments(pageSize, 0);
        }
    }

    protected boolean allowsVisualBuilder() {
        return true;
    }

    /**
     Fills the query, projection, sort, skip and limit boxes from a find script.
     */

    private void applyScript(String script) {
        // Every failure, a parse error or no find in the script, ends in the same error dialog.
        try {
            var filter = FindScriptParser.parseScript(script);

            // A script that holds no find query parses to null; throwing sends it to the shared
            // error dialog below.
            if (filter == null) {
                throw new Exception();
            }

            // The filter is always replaced, while projection and sort are replaced only when the
            // script has one, so otherwise their boxes keep their old text.
            queryBoxHelper.setText(filter.getFilter().toJson());

            if (filter.getProjection() != null) {
                setProjectionText(filter.getProjection().toJson());
            }

            if (filter.getSort() != null) {
                setSortText(filter.getSort().toJson());
            }

            // Skip and limit are always overwritten with the values parsed from the script.
            skipBox.setText(Integer.toString(filter.getSkip()));
            limitBox.setText(Integer.toString(filter.getLimit()));
        }

        catch (Exception e) {
            DialogUtils.showError(getShell(), "Query Error", "Script does not contain a valid find query");
        }
    }

    /**
     * Runs a single refresh with execution statistics, then sets the mode back to QUERY_PLANNER
     * once refresh() returns, so the planner mode stays the default between calls.
     */
    public void explainExecution() {
        setViewMode(ExplainOptions.EXECUTION_STATS);
        refresh();
        setViewMode(ExplainOptions.QUERY_PLANNER);
    }

    /**
     A view mode for the query plan to display.
     @param mode A view mode for the query plan to display.
     */

    public void setViewMode(ExplainOptions mode) {
        viewMode = mode;
    }

    /**
     * Puts the text into the query editor, e.g. a filter on one document found by a search.
     */
    public void setEditorText(String text) {
        setQueryText(text);
    }

    /**
     * Shows the results in the given view and runs the query from the given skip.
     */
    public void setViewMode(ViewMode mode, int skip) {
        // The switch only changes the view; the query is then run from the given skip whatever the
        // mode.
        switch (mode) {
            case TABLE:
                results.showTableView();
                break;
            case TREE:
                results.showTreeView();
                break;
            case JSON:
                results.showJsonView();
                break;
        }
        runQuery(queryRunner, skip);
    }

    /**
     Sets up the visual query builder and its callbacks.
     */

    private void createVisualBuilder() {
        // The builder writes its query, projection and sort into this tab's boxes through these
        // callbacks; its run action logs the event and runs the query from skip 0.
        visualBuilder = VisualQueryBuilder.create(builderHost, (Consumer<String>) this::setQueryText,
                                             (Consumer<String>) this::setProjectionText, (Consumer<String>) this::setSortText,
                () -> {
                    Analytics.INSTANCE.logExecutedVisualQueryBuilder("CollectionTab");

                    runQuery(queryRunner, 0);
                }
            );

        // Starts hidden; toggleVisualBuilder shows it and makes it the stack's top control.
        visualBuilder.setVisible(false);
        visualBuilder.addControlListener(new WeightsUpdateListener(this));
    }

    private void createAiHelper() {
        // Without the AI_HELPER feature aiHelper stays null, and every later use checks for that.
        if (AppInfo.hasFeature(Feature.AI_HELPER)) {
            // Scripts the helper produces are applied through applyScript, which fills the query
            // boxes; it also receives this tab's toggleAiHelper.
            aiHelper = AiHelpComposite.open(builderHost, (Consumer<String>) this::applyScript, this::toggleAiHelper, this);
            aiHelper.setVisible(false);
            aiHelper.addControlListener(new SplitResizeListener(this));
        }

        else {
            aiHelper = null;
        }
    }

    protected void updateAiHelperConnection(OpenConnection connection, String dbName, String collectionName) {
        // Returns early when there is no helper or no connection.
        if (aiHelper == null || connection == null) {
            return;
        }

        aiHelper.setSource(connection, dbName, collectionName);
    }

    protected AppWindow getAppWindow() {
        return appWindow;
    }

    /**
     * Adds the Result, Query Code and Explain tabs in that order; only Result and Explain carry a
     * key as tab data.
     */
    private void createResultsTabs(Composite parent) {
        var holder = new Composite(parent, SWT.NONE);
        holder.setLayoutData(GridDataBuilder.createDefault().align(4, 4).span(1, 1).grab(true, true).build());
        holder.setLayout(GridLayoutBuilder.create().spacing(0, 0).margins(8, 8, 0, 0).numColumns(1).build());

        resultsTabFolder = new ControlTabFolder(holder, true);
        resultsTabFolder.setLayoutData(GridDataBuilder.createDefault().align(4, 4).span(1, 1).grab(true, true).build());

        resultPanel = createResultTab(resultsTabFolder);
        resultsTabFolder.addTab("Result", resultPanel, RESULT_TAB_KEY);

        resultsTabFolder.addTab("Query Code", createQueryCodeTab(resultsTabFolder));

        explainTab = createExplainTab(resultsTabFolder);
        resultsTabFolder.addTab("Explain", explainTab, EXPLAIN_TAB_KEY);

        // The Result tab is selected first.
        resultsTabFolder.selectControl(resultPanel);

        resultsTabFolder.addSelectionListener(new ResultsTabSwitchListener(this));

        // Activation and deactivation of the folder set focusedTab, which decides whether page
        // traversal moves between result tabs.
        resultsTabFolder.addListener(SWT.Activate, event -> {

            if (event.type == SWT.Activate) {
                focusedTab = TabId.RESULTS_TAB;
            }
        });

        resultsTabFolder.addListener(SWT.Deactivate, event -> {

            if (event.type == SWT.Deactivate) {
                focusedTab = TabId.TOP_LEVEL_TAB;
            }
        });

        // The tab starts with focus counted as the top-level tab.
        resetFocusTab();
    }

    private Composite createResultTab(CTabFolder parent) {
        var panel = new Composite(parent, SWT.V_SCROLL);
        panel.setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).marginSize(0, 0).spacing(0, 0).margins(0, 0, 0, 0).build());
        panel.setLayoutData(GridDataBuilder.create().align(4, 4).span(1, 1).grab(true, true).build());
        // The panel is created with a vertical scroll style, but its bar is hidden.
        panel.getVerticalBar().setVisible(false);
        // panel is the whole result tab.

        createResultToolbar(panel);

        results = new ResultsView(panel, DocsViewType.DEFAULT, this, dataContext);
        // Start view and format come from the preferences, and jsonFormat is selected right after.
        results.initWithFormat(true, true, false,
            AppPreferences.getInstance().getDefaultResultView(),
            AppPreferences.getInstance().defaultFormat());

        results.selectJsonFormat(jsonFormat);
        results.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, true).build());
        createResultHeader(panel);
        // The non-tree controls are built only when the default view is not the tree view.
        if (AppPreferences.getInstance().getDefaultResultView() != ViewLayout.TREE_VIEW) {
            createNonTreeControls(panel);
        }

        applyResultView(AppPreferences.getInstance().getDefaultResultView());
        createResultFooter(panel);
        return panel;
    }

    private Composite createQueryCodeTab(CTabFolder parent) {
        // A query code tab built as a ResultsTabItem, with a refresh listener bound to this tab
        // and the collection-tab kind.
        queryCodePanel = new ResultsTabItem(this, parent, SWT.NONE, new QueryCodeRefreshListener(this), TabKind.COLLECTION_TAB);
        queryCodePanel.setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).marginSize(0, 0).spacing(0, 0).margins(0, 0, 0, 0).build());
        queryCodePanel.setLayoutData(GridDataBuilder.create().align(4, 4).span(1, 1).grab(true, true).build());
        queryCodePanel.setEditorLayout(GridDataBuilder.create().align(4, 4).span(1, 1).grab(true, true).build());

        return queryCodePanel;
    }

    private Composite createExplainTab(CTabFolder parent) {
        explainPanel = new ExplainTab(parent, ExplainMode.COLLECTION_TAB_BASE);

        // The selection listener goes on the whole results folder, not on the explain panel.
        parent.addSelectionListener(new ExplainTabSelectionListener(this, parent));
        return explainPanel;
    }

    /**
     @param isEnabled Whether the Visual Query Builder is enabled.
     */

    public void setVisualBuilderEnabled(boolean isEnabled) {

        // Does nothing until the builder exists.
        if (visualBuilder != null) {
            visualBuilder.setEnabled(isEnabled);
        }
    }

    /**
     Runs the task right away when connected, otherwise once the connection has been made.
     */

    private void runWhenConnected(Runnable connected) {
        var connection = getConnection();

        // When already connected the task runs at once on the calling thread.
        if (connection.isConnected()) {
            connected.run();
        }

        else {
            // The task is dropped if connecting yields no connection. asyncExec puts the connection,
            // then the task, on the UI thread.
            FutureCallbacks.onSuccess(connectAsync(connection), (Consumer<OpenConnection>) result -> {
                if (result != null) {
                    getDisplay().asyncExec(() -> setConnection(result));
                    getDisplay().asyncExec(connected);
                }
            });
        }
    }

    /**
     * Resolves when ConnectionManager reports a connect result for this connection's
     * configuration; runWhenConnected drops a null result.
     */
    public SettableFuture connectAsync(OpenConnection connection) {
        SettableFuture<OpenConnection> future = SettableFuture.create();

        ConnectionManager.getInstance().connect(connection.getConfiguration(), getShell(), (__, result) -> future.set(result));

        FutureCallbacks.onCompletion(future, (Consumer<OpenConnection>) future::set, (Consumer<Throwable>) future::setException);
        return future;
    }

    /**
     * Events are off while clearing so the cleared builder does not write empty text back into the
     * query boxes.
     */
    private void resetVisualBuilder() {
        if (visualBuilder != null) {
            visualBuilder.setEventsEnabled(false);
            visualBuilder.clear();
            visualBuilder.setEventsEnabled(true);
        }
    }

    /**
     * Retargets the tab to another database and collection without rebuilding it.
     */
    public void setCollectionTarget(String dbName, String collectionName) {
        databaseName = dbName;
        this.collectionName = collectionName;
        // The result document is cleared; the document shown in the results view only has its
        // collection name and display name updated.
        resultDocument = null;

        var result = results.getDocument();

        if (result != null) {
            result.setCollectionName(collectionName);
            result.setName(OpenConnection.collectionDisplayName(getConnection(), databaseName, this.collectionName));
        }

        updateTitle();

        targetHeader.setDatabase(databaseName);
        targetHeader.setCollection(this.collectionName);

        targetHeader.layout(true, true);
        // The collection name also becomes the results view's search text.
        results.setSearchText(this.collectionName);
        notifyTargetChanged();
    }


    @Override
    protected void addExportMenuItem(Menu menu, FieldContext fieldContext) {
        // Query options are shown in the export menu; editing is turned off for results that were
        // read with a projection.
        fieldContext.setShowQueryOptions(true);

        if (currentResult != null && currentResult.hasProjection()) {
            fieldContext.setEditingAllowed(false);
        }

        super.addExportMenuItem(menu, fieldContext);

        var separator = new MenuItem(menu, SWT.SEPARATOR);

        var exportCollectionItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        exportCollectionItem.setText("E&xport...");
        exportCollectionItem.setImage(exportIcon);
        // Export is added enabled or disabled by canExport, while Import is added only when
        // canImport holds; both use exportIcon.
        exportCollectionItem.setEnabled(fieldContext.canExport());
        exportCollectionItem.addSelectionListener(new CollectionExportListener(this));

        if (fieldContext.canImport()) {
            var importCollection = new AcceleratorMenuItem(menu, SWT.PUSH);
            importCollection.setText("&Import...");
            importCollection.setImage(exportIcon);
            importCollection.addSelectionListener(new ConnectionSelectListener(this));
        }
    }

    /**
     @return Whether the visual query builder is shown.
     */

    @Override
    public boolean isVisualBuilderShown() {
        // The flag is true while the builder is shown, as toggleVisualBuilder sets the builder's
        // visibility from it.
        return queryBuilderCollapsed;
    }

    /**
     @return Whether the AI helper is shown.
     */

    @Override
    public boolean isAiHelperShown() {
        return aiHelperSelected;
    }

    private void ensureVisualBuilder() {

        // The builder is created at most once.
        if (visualBuilder != null) {
            return;
        }

        createVisualBuilder();

        // A sample that arrived before the builder existed is applied now, so its field lists are
        // filled at once.
        if (sampleDocument != null) {
            applySample(sampleDocument);
        }
    }

    private void startRefreshTimer() {
        // First run after 500 ms, then every 500 ms on the timer's own thread; disposal of the tab
        // cancels the timer.
        refreshTimer.schedule(new VisualBuilderRefreshTask(this), 500, 500);
        addDisposeListener(e -> refreshTimer.cancel());
    }

    /**
     Marks the visual query builder for a refresh while it is shown.
     */

    @Override
    protected void deferRefresh() {

        // The refresh is only marked while the builder is shown and not disposed; nothing is
        // loaded here, as refreshVisualBuilder picks the flag up.
        if (queryBuilderCollapsed && !SwtUtils.isDisposed(visualBuilder)) {
            synchronized (lock) {
                refreshPending = true;
            }
            return;
        }
    }

    @Override
    public void applyItem(AbstractHistoryItem criteria, boolean isRanged) {
        super.applyItem(criteria, isRanged);

        // A history item applied while the builder is shown marks the builder for a refresh.
        if (queryBuilderCollapsed) {
            deferRefresh();
        }
    }

    @Override
    protected void runFindQuery() {
        var queryText = getQueryBase();
        var projectionText = getProjectionText();
        var sortText = getSortText();

        // All three texts are checked before a results tab is opened, so any JSON error only shows
        // a dialog and opens nothing.
        try {
            var parser = new JsonParser();
            parser.validate(queryText, true, false);
            parser.validate(projectionText, true, false);
            parser.validate(sortText, true, false);
        }

        catch (JsonParseException2 e) {
            DialogUtils.showError(getShell(), "Query Error", e);
            return;
        }

        // Opens a find results tab for this tab's connection, database and collection and runs the
        // query there.
        var host = appWindow.openFindResults(getTabContext(), getConnection(),
            getDatabaseName(), getCollectionName(), false, "CollectionTab");

        var collation = getCollation();

        // A null collation passes as null; otherwise a Collation built from getCollation() is
        // passed.
        host.runFind(queryText, projectionText, sortText,
            getSkip(), getLimit(), isAllowDiskUse(), collation == null ? collation
                : Collation.builder(getCollation()).build());
    }

    @Override
    protected void runScriptQuery() {

        try {
            // Builds the find with filter, projection, sort, skip and limit from the boxes; a JSON
            // error in any of them reaches the dialog below.
            var filter = FindQuery.forConnection(getConnection(), databaseName, collectionName)
                .setFilterJsonWithMode(getQueryBase(), getProjectionText(), false)
                .setSortJson(getSortText())
                .setSkip(getSkip())
                .setLimit(getLimit())
                ;

            filter.setAllowDiskUse(isAllowDiskUse());
            filter.setCollation(getCollation());

            // The query is opened in the shell through the container tab item handed back by
            // lookupButtons; the lookup's error handler does nothing.
            appWindow.lookupButtons(getTabContext(),
                (Consumer<ContainerTabItem>) b -> AppWindow.getInstance().openInIntelliShell(getTabContext().getManager(), b, filter),
                (Consumer<Exception>) e -> {
                },
                "CollectionTab");
        }

        catch (JsonParseException2 e) {
            DialogUtils.showError(getShell(), "Query Error", e);
            return;
        }
    }

    @Override
    public void toggleVisualBuilder() {
        // Opening or closing the builder always hides the AI helper and clears its toggle, since
        // both share the stack.
        if (aiHelperItem != null) {
            aiHelperItem.setSelection(false);
            aiHelperSelected = false;
        }

        if (aiHelper != null) {
            aiHelper.setVisible(false);
        }

        // The feature is checked only when opening the builder, so closing it always works.
        if (!queryBuilderCollapsed && !AppInfo.checkFeature(getShell(), Feature.VISUAL_QUERY_BUILDER)) {
            return;
        }

        queryBuilderCollapsed = !queryBuilderCollapsed;

        // The builder is created on first open, and the open is logged.
        if (queryBuilderCollapsed) {
            ensureVisualBuilder();
            Analytics.INSTANCE.logOpenedVisualQueryBuilder("CollectionTab");
        }

        if (visualBuilder != null) {
            builderHolder.setVisible(queryBuilderCollapsed);
            visualBuilder.setVisible(queryBuilderCollapsed);

            // When opened, the builder becomes the stack's top control and a forced refresh loads
            // the current query into it.
            if (queryBuilderCollapsed) {
                stackLayout.topControl = visualBuilder;
                refreshVisualBuilder(true);
            }

            sash.layout(true, true);
        }

        super.toggleVisualBuilder();
    }

    @Override
    public void updateToolbarState() {
        super.updateToolbarState();

        if (SwtUtils.isDisposed(resultsTabFolder)) {
            return;
        }

        // Nothing is changed when the folder or its selected tab is disposed.
        CTabItem tabItem = resultsTabFolder.getSelection();

        if (SwtUtils.isDisposed(tabItem)) {
            return;
        }

        // Result actions and copy are enabled only while the Result tab is selected.
        AppWindow.getInstance().getToolbar(getShell()).setResultActionsEnabled(RESULT_TAB_KEY.equals(tabItem.getData()));
        AppWindow.getInstance().getToolbar(getShell()).setResultCopyEnabled(RESULT_TAB_KEY.equals(tabItem.getData()));
    }

    @Override
    public void applyResult(DocumentQuery completedQuery, boolean forceRefresh) {

        // A result arriving after the tab is disposed is ignored.
        if (isDisposed()) {
            return;
        }

        super.applyResult(completedQuery, forceRefresh);

        // The first non-null result always rebuilds the schema. Later results rebuild it only when
        // there is no sample or the sample is not dirty, so a dirty sample is kept.
        boolean needsRefresh = (completedQuery != null) && initialLoad;
        boolean sampleObsolete = sampleDocument == null || !sampleDocument.isDirty();
        if (completedQuery != null && (needsRefresh || sampleObsolete)) {
            initialLoad = false;
            // The schema is built from the documents of the completed query, with false and 100
            // passed, and then pushed into the builder's field lists.
            sampleDocument = SchemaScanner.buildSchema(completedQuery.getResults().getDocuments(), false, 100);
            applySample(sampleDocument);
        }
    }

    @Override
    public void onRangeChanged(int page, int totalRows, boolean bewareOfCopies) {

        // Paging needs the COLLECTION_TAB feature and a connection; once connected the page is
        // loaded and the query code regenerated.
        if (!AppInfo.checkFeature(getShell(), Feature.COLLECTION_TAB)) {
            return;
        }

        runWhenConnected(() -> {
            super.onRangeChanged(page, totalRows, bewareOfCopies);
            refreshQueryCode();
        });
    }

    @Override
    protected void showExplainPlan(CursorQuery cursor) {

        // Without the VISUAL_EXPLAIN feature no plan is shown.
        if (!AppInfo.checkFeature(getShell(), Feature.VISUAL_EXPLAIN)) {
            return;
        }

        // The plan is shown with the current viewMode and the Explain tab is selected.
        explainPanel.explain(cursor, viewMode);
        resultsTabFolder.selectControl(explainTab);
        explainDirty = true;
    }

    @Override
    protected void copyQueryCode() {

        // With the builder closed the base class copies the code; with it shown, query, projection
        // and sort come from the builder's own text, while skip, limit, disk use and collation
        // come from this tab.
        if (!queryBuilderCollapsed) {
            super.copyQueryCode();
        }

        else {
            var query = QueryCodeFormatter.formatFind(collectionName,
                                   visualBuilder.getQueryText(),
                                   visualBuilder.getProjectionText(),
                                   visualBuilder.getSortText(),
                                   getSkip(),
                                   getLimit(),
                                   isAllowDiskUse(),
                                   getCollation());

            ClipboardUtil.copy(query);
        }
    }

    @Override
    public void toggleAiHelper() {

        // Does nothing when the feature check fails, no helper exists or the helper policy is
        // disabled.
        if (isAiHelperUnavailable()) {
            return;
        }

        aiHelperSelected = !aiHelperSelected;
        // Opening or closing the helper also hides the visual builder and clears its flag.
        deselectToggles();

        if (aiHelper != null) {
            var floated = aiHelper.isPopped();
            // A popped-out helper stays visible and leaves the holder hidden; an inline helper
            // shows the holder only while selected. Popped and selected: helper visible, holder
            // hidden, popup hidden. Inline and deselected: helper and holder hidden.
            var expandInline = !floated && aiHelperSelected;

            aiHelper.setVisible(floated || aiHelperSelected);
            builderHolder.setVisible(expandInline);

            // The helper becomes the stack's top control and a forced builder refresh is
            // requested.
            if (aiHelperSelected) {
                stackLayout.topControl = aiHelper;
                Analytics.INSTANCE.logAiHelperOpened(AiHelperContext.COLLECTION.toString());
                refreshVisualBuilder(true);

                if (floated) {
                    aiHelper.hidePopup();
                }
            }

            sash.layout(true, true);
        }

        super.toggleAiHelper();
    }

    private boolean isAiHelperUnavailable() {
        // The feature check comes first, and its result alone can end the call.
        return !AppInfo.checkFeature(getShell(), Feature.AI_HELPER) || aiHelper == null || AiHelperPolicy.isDisabled();
    }

    private void deselectToggles() {

        // queryBuilderCollapsed is cleared only when the builder's toolbar item exists.
        if (visualBuilderItem != null) {
            visualBuilderItem.setSelection(false);
            queryBuilderCollapsed = false;
        }

        if (visualBuilder != null) {
            visualBuilder.setVisible(false);
        }
    }

    @Override
    protected void refreshAll() {

        // Refreshing needs the COLLECTION_TAB feature, then waits for a connection like paging
        // does.
        if (!AppInfo.checkFeature(getShell(), Feature.COLLECTION_TAB)) {
            return;
        }

        runWhenConnected(() -> {
            super.refreshAll();
            refreshQueryCode();
        });
    }

    @Override
    protected void saveQueryBuilderState(TabState state) {

        // Builder state is saved only once a builder exists.
        if (visualBuilder != null) {
            super.saveQueryBuilderState(state);
            state.saveControl(visualBuilder);
        }
    }

    @Override
    protected void saveResultsTabState(TabState state) {
        // Saves the selected results tab index and the active view type, with TABLE used when no
        // view type is active.
        state.put("resultsTabFolderIndex", resultsTabFolder.getSelectionIndex());
        ViewMode viewMode = results.getActiveViewType();
        if (viewMode == null) viewMode = ViewMode.TABLE;
        state.put("resultsTabFolderViewType", viewMode.name());

        super.saveResultsTabState(state);
    }

    @Override
    protected void restoreResultsTabState(TabState state) {
        super.restoreResultsTabState(state);
        // The saved index selects the results tab, then the saved view name picks the results
        // view.
        var index = (int) state.get("resultsTabFolderIndex");
        resultsTabFolder.setSelection(index);
        String viewMode = (String) state.get("resultsTabFolderViewType");

        if (viewMode != null) {
            ViewMode vvm = ViewMode.valueOf(viewMode);

            switch (vvm) {
                case TABLE:
                    results.showTableView();
                    break;
                case TREE:
                    results.showTreeView();
                    break;
                case JSON:
                    results.showJsonView();
                    break;
            }
        }
    }

    /**
     Loads the current query into the visual query builder when it is shown
     and a refresh is pending or forced.
     */

    final void refreshVisualBuilder(boolean force) {

        synchronized (lock) {
            // A refresh runs when one is pending or forced, the builder is shown and not disposed;
            // the pending flag is cleared in every case, so a skipped refresh is not retried.
            boolean needed = (refreshPending || force) && queryBuilderCollapsed && !SwtUtils.isDisposed(visualBuilder);

            if (needed) {
                // Loading happens later on the UI thread, outside the lock.
                visualBuilder.getDisplay().asyncExec(() -> {
                    try {
                        // No operation means nothing to load.
                        var filter = buildQueryOperationWith(false);

                        if (filter == null) {
                            return;
                        }

                        // The query is only reloaded when it differs from what the builder holds;
                        // events and redraw are off during loading so the builder does not write
                        // the query back into the boxes.
                        if (visualBuilder.needsUpdate(filter, databaseName, collectionName)) {
                            visualBuilder.setEventsEnabled(false);
                            visualBuilder.setRedraw(false);
                            visualBuilder.loadQuery(filter);
                            visualBuilder.setEventsEnabled(true);
                            visualBuilder.setRedraw(true);
                        }
                    }

                    catch (JsonParseException2 e) {
                    }
                });
            }

            refreshPending = false;
        }
    }

    /** @return The tab color based on the connection. */

    @Override
    public Color getColor() {

        // Without a connection the tab has no color.
        if (getConnection() == null) {
            return null;
        }

        // System collections are looked up under "$System", all others under "$Collections".
        return getConnection().getColorScheme().getColor(getDatabaseName(),
            OpenConnection.isSystemCollection(getDatabaseName(), getCollectionName()) ? "$System" : "$Collections", getCollectionName());
    }

    private void updateTitle() {
        var button = getTabButton();

        // A disposed tab button is left alone.
        if (SwtUtils.isDisposed(button)) {
            return;
        }

        var title = new StyledString();

        // When the preference is on, the title is the database display name, a dot, then the
        // collection display name.
        if (AppPreferences.getInstance().isShowDbInCollectionTabs()) {
            title.append(OpenConnection.databaseDisplayName(getConnection(), getDatabaseName()));
            title.append(".");
        }

        title.append(OpenConnection.collectionDisplayName(getConnection(), getDatabaseName(), collectionName));
        button.setStyledText(title);
        refreshTab();
    }

    /**
     Regenerates the query code for the current operation.
     */

    private void refreshQueryCode() {
        var operation = getCurrentOperation();
        // Code is generated by the generator with that name and kept in shellCode.
        shellCode = CodeGenerators.findByName("MongoDB Shell").generateCode(operation);
        queryCodePanel.setSourceModel(operation);
        queryCodePanel.refreshContent(false);

        // The explain plan counts as current again once the code is regenerated.
        explainDirty = false;

        // If the Explain tab is selected, the query is run again so the plan matches the new
        // operation.
        if (resultsTabFolder.getSelection() != null && resultsTabFolder.getSelection().getControl() == explainPanel) {
            runQueryFromTools();
        }
    }

    @Override
    public void refreshView() {

        // Only the active tab refreshes, and AppWindow is then asked to select this tab's
        // collection.
        if (!isActiveTab()) {
            return;
        }

        super.refreshView();
        AppWindow.getInstance().selectCollection(getConnection(), getDatabaseName(), getCollectionName());
    }

    /**
     * Lays the tab out again after one of its panes was resized.
     */
    void refreshLayout() {
        layout(true, true);
    }

    void loadSample() {

        // Nothing is sampled when schema sampling is off in the preferences or the connection is
        // not live.
        if (!AppPreferences.getInstance().isSchemaSamplingEnabled()) {
            return;
        }

        SchemaScanner loader = new MongoSchemaScanner();
        var connection = getConnection();

        if (!connection.isConnected()) {
            return;
        }

        // Scans the collection with 50 passed; a null document, as on an error, is ignored.
        loader.scanCollection(connection, getDatabaseName(), getCollectionName(),
            50,
            (document, error) -> {

                if (document == null) {
                    return;
                }

                // The sample is stored even when no builder is alive, so ensureVisualBuilder can
                // apply it later.
                sampleDocument = document;
                SwtUtils.runIfAlive(visualBuilder, (Runnable) () -> applySample(document));
            });
    }

    private void applySample(RootNode document) {

        // Nothing is refreshed once the builder is disposed.
        if (SwtUtils.isDisposed(visualBuilder)) {
            return;
        }

        // Redraw and events are turned back on in finally, so a failing refresh does not leave the
        // builder frozen. Events stay off meanwhile: the field boxes' new lists are no edit, so the
        // builder does not write its query back into the boxes (a loaded query would count as changed).
        visualBuilder.setRedraw(false);
        visualBuilder.setEventsEnabled(false);

        try {
            visualBuilder.setSampleSchema(document);
            visualBuilder.getFilterPanel().refreshFields();
            visualBuilder.getProjectionPanel().refreshFields();
            visualBuilder.getSortPanel().refreshFields();
        }

        finally {
            visualBuilder.setEventsEnabled(true);
            visualBuilder.setRedraw(true);
        }
    }

    @Override
    public void resetFocusTab() {
        focusedTab = TabId.TOP_LEVEL_TAB;
    }

    @Override
    public boolean traverseNextPage() {
        // Returns false when disposed or when focus counts as the top-level tab, so the caller
        // handles the page key; with focus in the results folder it moves to the next result tab.
        if (isDisposed()) return false;
        if (focusedTab==TabId.TOP_LEVEL_TAB) return false;
        if (focusedTab==TabId.RESULTS_TAB) resultsTabFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
        return true;
    }

    @Override
    public boolean traversePreviousPage() {
        // Same as traverseNextPage, moving to the previous result tab.
        if (isDisposed()) return false;
        if (focusedTab==TabId.TOP_LEVEL_TAB) return false;
        if (focusedTab==TabId.RESULTS_TAB) resultsTabFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
        return true;
    }

    protected void saveAiHelperState(TabState state) {

        // The helper's state is stored only when a helper exists.
        if (aiHelper != null) {
            state.put("aiHelperExpanded", aiHelperSelected);
        }
    }

    protected void saveSashWeights(TabState state) {
        final int[] weights = sash.getWeights();

        // With exactly two weights they are saved in sash order; any other count saves 50 and 50.
        if (weights.length == 2) {
            state.put(COLL_WEIGHT_KEY, weights[0]);
            state.put(VIS_QUERY_WEIGHT_KEY, weights[1]);
        }

        else {
            state.put(COLL_WEIGHT_KEY, 50);
            state.put(VIS_QUERY_WEIGHT_KEY, 50);
        }
    }

    protected void restoreSashWeights(TabState state) {
        // Any exception while reading or applying the weights leaves the sash as it is.
        try {
            final int[] weights = new int[2];
            weights[0] = (int) state.get(COLL_WEIGHT_KEY);
            weights[1] = (int) state.get(VIS_QUERY_WEIGHT_KEY);
            sash.setWeights(weights);
        }

        catch (Exception ignored) {

        }
    }

    protected void restoreVisualBuilderState(TabState state) {
        // The stored value is inverted into queryBuilderCollapsed: a stored true sets the flag
        // false. A missing value leaves the flag unchanged.
        Boolean value = (Boolean) state.get("queryBuilder.collapsed");

        if (null != value)
            queryBuilderCollapsed = !value;
    }
}
