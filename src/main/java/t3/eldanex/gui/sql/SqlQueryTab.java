/*
 * Provides a SWT editor tab where SQL text is written against a MongoDB connection, run or
 * explained, and its results shown. The constructor builds, top to bottom, the connection
 * selectors, the toolbar and a vertical split holding the editor above a results folder. Run and
 * explain both parse either the selected text or the statement at the caret into a QueryEntry
 * whose CursorQuery goes into currentResult. Find queries load into the embedded collection view,
 * while aggregate queries fetch their cursor on a background thread and then build a ResultsTab on
 * the UI thread. buildState writes the descriptor keys that the restoring constructor reads back,
 * and create must run completeSetup after construction.
 */
package t3.eldanex.gui.sql;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Strings.nullToEmpty;
import static java.util.Optional.empty;

import com.google.common.base.Strings;
import com.mongodb.client.MongoCursor;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Control;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionNodeType;
import app.eldanex.gui.DataSelectors;
import app.eldanex.gui.LoadQueryButton;
import app.eldanex.gui.NodeHeader;
import t3.eldanex.gui.bookmarks.BookmarkedEditor;
import t3.eldanex.gui.bookmarks.QueryTitleManager;
import t3.eldanex.gui.bookmarks.SaveQueryDialog;
import eldanex.gui.events.ConnectionObserver;
import t3.eldanex.gui.hints.EditorHintBar;
import t3.eldanex.gui.hints.toggles.HintFactory;
import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.history.RecentFilesStore;
import t3.eldanex.gui.history.SourceRegistry;
import t3.eldanex.gui.history.ToolTabType;
import t3.eldanex.gui.querycode.QueryCodeWidget;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.eldanex.gui.tour.SqlQueryTour;
import t3.eldanex.mongodb.sql.completion.CompletionSource;
import t3.eldanex.mongodb.sql.completion.DataSource;
import app.utils.AppInfo;
import app.utils.ApplicationLinks;
import app.utils.CloseEvent;
import app.utils.Closeable2;
import app.utils.DocumentQuery;
import app.utils.Feature;
import app.utils.LogSource;
import app.utils.NamedThread;
import app.utils.Refreshable;
import app.utils.SearchableTab;
import app.utils.TabEvents;
import t3.eldanex.gui.querycode.TabKind;
import app.utils.TextUtils;
import app.utils.TitledTab;
import t3.utils.analytics.Analytics;
import app.utils.connman.OpenConnection;
import app.utils.docsview.DocsView;
import app.utils.docsview.Exportable;
import app.utils.docsview.LiveCollectionView;
import app.utils.docsview.DocsViewType;
import t3.utils.docsview.liveview.LiveCursorView;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.plan.ExplainOptions;
import t3.utils.plan.ui.ExplainTab;
import t3.utils.explain.ui.ExplainMode;
import t3.utils.export.ExportRequest;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.PageTraversalTab;
import app.utils.gui.ClosableTabContainer;
import app.utils.gui.TabId;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.notification.NotificationManager;
import t3.utils.gui.notification.NotificationType;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.query.AggregateQuery;
import t3.utils.query.CursorQuery;
import t3.utils.query.FindQuery;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.DatabaseNode;
import t3.utils.parsing.SqlParseException;
import t3.utils.preferences.AppPreferences;
import t3.utils.preferences.PreferenceKey;
import t3.utils.preferences.PreferenceListener;
import t3.utils.bookmark.BookmarkSaveState;
import t3.utils.bookmark.HistoryBookmarkManagerWindow;
import t3.utils.bookmark.QueryActionPoint;
import t3.utils.bookmark.QueryFolderHelper;
import t3.utils.bookmark.TabType;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import t3.utils.sql.parser.SqlScript;
import t3.utils.sql.parser.SqlIdentifiers;
import t3.utils.sql.parser.SqlStatement;
import t3.utils.sql.parser.errors.SingleStatementException;
import t3.utils.sql.parser.session.SessionConfig;
import t3.utils.sql.parser.session.SqlSession;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;
import t3.utils.widgets.CloseConfirmable;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.ProgressPanel;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.ConnectionTabContent;

/**
 * Editor tab for one SQL script that also acts as a bookmark editor, a file editor and a
 * connection observer. The shared flags currentFile, linkedToSaved and modified decide its title,
 * its dirty marker and which save path applies.
 */
@SuppressWarnings("javadoc")
public final class SqlQueryTab extends ConnectionTabContent
        implements BookmarkedEditor, ConnectionObserver, SearchableTab, Exportable, ClosableTabContainer, PageTraversalTab, Refreshable,
        TitledTab, Closeable2, CloseConfirmable {

    /**
     * Set as the subtitle in the constructor; writeTitle puts it before the connection
     * description, giving titles such as "SQL: " followed by that description.
     */
    private final String titlePrefix = "SQL: ";

    protected ControlTabFolder tabFolder;
    private DataSelectors connectionPanel;
    /**
     * Static, so every SQL tab shares one history: each runQuery adds a bookmark here, and the
     * history dialog reads from the same store.
     */
    private static QueryHistoryStore queryHistory = QueryHistoryStore.getInstance();
    /**
     * Static store of saved queries. isNamed treats an item as saved only when its id is in this
     * store, and updateSavedQuery writes into it.
     */
    private static final SourceRegistry queryStore = SourceRegistry.archiveSource;
    private ToolItem newButton;
    /**
     * Drop-down item: its label is "Save query" with the saved-queries feature and "Save file"
     * without it, and refreshControls enables it only while canSave holds.
     */
    ToolItem saveButton;
    private ToolItem historyButton;
    final AppWindow appWindow;
    QueryCodeWidget codePanel;
    private CodeEditor sqlEditor;

    /**
     * After construction this is the same folder object as tabFolder, since buildResultsTabs
     * assigns tabFolder and returns it.
     */
    private final ControlTabFolder resultsTabs;
    CTabItem resultTab;

    /**
     * Stack under the "Result" tab; its top control switches between sqlResults, a ProgressPanel
     * while an aggregate runs, and aggregatePlaceholder afterwards.
     */
    private Composite resultStack;
    private StackLayout resultLayout;

    /**
     * Tab holding results for aggregate queries.
     */
    private LiveCursorView auxResults;
    /**
     * The documents view for SQL result data.
     */
    private LiveCollectionView sqlResults;

    /**
     * Parent of the ResultsTab that showCursorResults builds; the background thread's finally
     * block makes it the visible stack child once the aggregate finishes, fails or is cancelled.
     */
    private Composite aggregatePlaceholder;

    /**
     * Read-only editor in the "SQL Query" tab; executeQuery fills it with the name of the
     * QueryEntry that was last run.
     */
    private CodeEditor queryText;
    private CTabItem explainTab;

    ExplainTab explainPanel;

    /**
     * The query last run; it stays null until the first run, and showResults does nothing while it
     * is null.
     */
    private CursorQuery currentResult = null;

    /**
     * True once currentResult has been handed to a results view. executeQuery clears it, so each
     * run loads at most once however often showResults is called.
     */
    private boolean resultDispatched;

    /**
     * Start time of the latest aggregate run, used as the progress deadline and as the start of
     * the result timing.
     */
    private LocalDateTime lastRunTime;

    /**
     * Path of the file this tab is linked to, or null. It selects the file-based title and is the
     * only case in which updateModifiedTitle adds the '*' marker.
     */
    private String currentFile = null;

    private boolean linkedToSaved = false;
    private boolean modified = false;
    /**
     * Set by explainQuery and cleared by runQuery.
     */
    boolean explainSelected = false;

    /**
     * Which folder page traversal acts on: the results folder's activate and deactivate listeners
     * switch it, and file actions reset it to TOP_LEVEL_TAB.
     */
    TabId focusArea = TabId.TOP_LEVEL_TAB;
    private StyledText editorText;
    private ToolItem runButton;
    private ToolItem explainButton;
    /**
     * Built by initAutoSuggest; it stays null when the hint bar is unusable at that time.
     */
    private Runnable hintUpdater;
    private final QueryTitleManager titleManager;
    ToolBar toolBar;
    private Composite editorHost;
    private Composite bottomHost;
    /**
     * Returned by getTabType as this tab's type key.
     */
    private static final String TAB_KEY = "SqlTab";

    /** Initialises a new instance of the SqlQueryTab class. */
    public static SqlQueryTab create(final Composite parent, final int style, final OpenConnection connection,
            final String database, final String collection, final AppWindow appWindow,
            final ContainerTabItem tabItem) {
        // The restoring constructor passes true and finishes with completeRestore instead; a fresh
        // tab gets its listeners, button states and first saved state only through completeSetup,
        // so it must be built through this method.
        final SqlQueryTab result = new SqlQueryTab(parent, style, connection, database, collection, appWindow, tabItem, false);
        result.completeSetup();
        return result;
    }


    /**
     * Initialises a new instance of the SqlQueryTab class.
     *
     * @param parent
     *            the parent control
     * @param style
     *            the SWT style
     * @param connection
     *            the selected connection, possibly null
     * @param database
     *            the selected database name
     * @param collection
     *            the selected collection name, possibly null
     * @param appWindow
     *            the main application window
     * @param tabItem
     *            the tab item hosting this control
     * @param restoring
     *            whether the tab is restored from a saved state
     */
    private SqlQueryTab(final Composite parent,
                        final int style,
                        final OpenConnection connection,
                        final String database,
                        final String collection,
                        final AppWindow appWindow,
                        final ContainerTabItem tabItem,
                        final boolean restoring) {
        // The order of the steps below matters: the connection panel must exist before
        // createDataSource reads its collection, and the completion source must exist before
        // buildEditor hands it to the editor.
        super(parent, style, connection);
        // Both checks throw NullPointerException with the given label; an empty database name
        // passes.
        checkNotNull(database, "database");
        checkNotNull(appWindow, "app window");
        // The tab item gets this control before the title manager is built on it.
        tabItem.setControl(this);
        titleManager = new QueryTitleManager(this, tabItem);
        setSubtitle(titlePrefix);
        this.appWindow = appWindow;

        // Read once per tab; toggleAutoProposals writes the preference back, so later tabs start
        // with the last chosen value.
        autoProposals = AppPreferences.getInstance().isAutoProposals();
        setLayout(GridLayoutBuilder.create().build());
        // Registers for connection and collection events; the dispose listener on the next line
        // removes the registration so a closed tab gets no more callbacks.
        AppWindow.getInstance().getConnectionObservers().add(this);
        addDisposeListener(e -> AppWindow.getInstance().getConnectionObservers().remove(this));
        buildConnectionPanel(this, database, collection);

        SwtUtils.applyDefaults(this);

        buildToolbar(this);
        final SplitPane split = new SplitPane(this, SWT.VERTICAL);
        split.setLayoutData(GridDataBuilder.create().fill(true, true).build());
        this.completionSource = new CompletionSource(createDataSource(), autoProposals);
        buildEditor(split, collection);

        bottomHost = new Composite(split, SWT.NONE);
        bottomHost.setLayout(GridLayoutBuilder.create().margins(8, 8, 0, 8).build());

        resultsTabs = buildResultsTabs(bottomHost);
        resultsTabs.setLayoutData(GridDataBuilder.create().fill(true, true).build());
        resultsTabs.addSelectionListener(new ResultsTabListener(this));
        // Two to three weights, so the editor takes about 40% of the height and the results about
        // 60%.
        split.setWeights(new int[] { 2, 3 });

        split.setSashWidth(SwtUtils.scale(8));

        // Deferred until the editor can take focus, so the caret starts in the SQL text.
        SwtUtils.runWhenReady(sqlEditor, sqlEditor::setFocus);

        // With false no dirty marker is set, but refreshUi still refreshes the buttons and the
        // title.
        setModified(false); /* refreshes UI */
        updateRunButtons();
        PreferenceListener prefListener = keys -> SwtUtils.runOnUi(this, () -> {
            if (keys.contains("shortcutManager")) {
                updateRunButtons();
            }
        });
        AppPreferences.getInstance().addListener(prefListener);
        addDisposeListener(e -> AppPreferences.getInstance().removeListener(prefListener));
        tabItem.setShowClose(true);
        tabItem.setControl(this);
        refreshRelated();
        initHints();
        // Restored tabs never start the tour; fresh tabs start it at most once, as showFeatureTour
        // decides.
        if (!restoring) {
            showFeatureTour();
        }
    }

    /**
     * Skips the tour when the FeatureTour preference equals "A" or the "feature_tour_sql_tab" flag
     * is already 1. Otherwise it sets the flag before showing anything, so the tour appears once
     * per preference store even if this tab closes mid-tour. It then registers five steps, indexed
     * 0 to 4; steps 1 to 3 are anchored to the editor host, the toolbar and the results host,
     * which must already exist when this runs.
     */
    private void showFeatureTour() {
        if (AppPreferences.getInstance().getString(PreferenceKey.FeatureTour).equals("A")) {
            return;
        }
        if (AppPreferences.getInstance().getStore().getInt("feature_tour_sql_tab") == 1) {
            return;
        }

        AppPreferences.getInstance().getStore().putInt("feature_tour_sql_tab", 1);
        SqlQueryTour.init(getShell());
        SqlQueryTour.getInstance().showWelcome();
        final Shell shell = getShell();
        // Listens to moves of the whole shell; the dispose listener below removes it only while
        // the shell is still alive, because a disposed shell cannot be changed.
        final ControlMoveListener moveListener = new ControlMoveListener(this);
        shell.addControlListener(moveListener);
        addDisposeListener(e -> {
            if (!shell.isDisposed()) {
                shell.removeControlListener(moveListener);
            }
        });

        SqlQueryTour.getInstance().registerAction(0, () -> {
            SqlQueryTour.getInstance().showWelcome();
        }, null);

        SqlQueryTour.getInstance().registerAction(1, () -> {
            SqlQueryTour.getInstance().showEditorStep(editorHost);
        }, editorHost);

        SqlQueryTour.getInstance().registerAction(2, () -> {
            SqlQueryTour.getInstance().showToolbarStep(toolBar);
        }, toolBar);

        SqlQueryTour.getInstance().registerAction(3, () -> {
            SqlQueryTour.getInstance().showResultsStep(bottomHost);
        }, bottomHost);

        SqlQueryTour.getInstance().registerAction(4, () -> {
            SqlQueryTour.getInstance().showFinalStep();
        }, null);

    }

    /**
     * Builds the editor panel.
     *
     * @param host
     *            the host control
     * @param dbName
     *            the collection used in the initial statement, possibly null or empty
     */
    private void buildEditor(final Composite host, final String dbName) {

        // The parameter named dbName is the collection passed from the constructor. It only seeds
        // the initial statement, and nothing is written when it is null or blank.
        Composite left = new Composite(host, SWT.NONE);
        left.setLayout(GridLayoutBuilder.create().spacingSize(8, 0).build());

        editorHost = new Composite(left, SWT.NONE);
        editorHost.setLayout(GridLayoutBuilder.create().spacingSize(1, 1).build());
        editorHost.setLayoutData(GridDataBuilder.create().fill(true, true).build());
        editorHost.addPaintListener(e -> SwtUtils.paintBackground(e.gc, editorHost));

        sqlEditor = new CodeEditor(editorHost, SWT.NONE, CodeLanguage.SQL, 6, completionSource);
        sqlEditor.setLayoutData(GridDataBuilder.create().fill(true, true).build());
        sqlEditor.addEditorListener(new TopLevelFocusListener(this));

        setControlId(sqlEditor, "sqlEditor");

        // The hint bar sits under the editor in the same host; addTutorialLink and initAutoSuggest
        // return early unless it is usable.
        hintBar = new EditorHintBar(editorHost, sqlEditor, 10);

        editorText = sqlEditor.getViewer().getTextWidget();
        // Every edit, including programmatic setText calls, marks the tab modified; openFile and
        // resetEditor therefore call setModified(false) after setting the text.
        editorText.addModifyListener(e -> {
            setModified(true);
            updateRunButtons();
        });
        // The run, explain and new-script shortcuts are active only while the editor text has
        // focus.
        ShortcutTable shortcuts = createShortcutBindings();
        ShortcutListeners.attach(editorText, shortcuts);

        editorText.addSelectionListener(new ViewListener(this));
        if (!StringUtils.isBlank(dbName)) {
            // names that are not plain identifiers are quoted with brackets
            String topLevel = SqlIdentifiers.isIdentifier(dbName) ? dbName : "[" + dbName + "]";
            editorText.setText("select *\nfrom " + topLevel + ";\n");
            // Places the caret right after "select *", at offset 8, so the column list can be
            // edited at once; for a collection "orders" the text becomes "select *", a newline,
            // then "from orders;".
            editorText.setCaretOffset("select *".length());
        }

        Menu contextMenu = sqlEditor.getContextMenu();
        // The listener receives the menu so it can fill it when it is shown.
        contextMenu.addMenuListener(new SqlTabHolder(this, contextMenu));
    }

    /**
     * Also stores the new session in the sqlSession field, which refreshSession relies on. The
     * session config takes the connection, the database name from getCollectionName and the
     * collection chosen in the panel.
     */
    private DataSource createDataSource() {
        sqlSession = new SqlSession(null);
        sqlSession.setConfig(new SessionConfig(getConnection(), getCollectionName(), connectionPanel.getCollName()));

        return new DataSource(sqlSession);
    }


    private SqlSession sqlSession;
    private EditorHintBar hintBar;

    private CompletionSource completionSource;

    private boolean autoProposals;

    public DataSelectors getConnectionPanel() {
        return connectionPanel;
    }


    /**
     * Runs on each database change in the panel. An existing session gets a new config in place;
     * without one, a new completion source is built and handed to the editor so proposals use the
     * new session.
     */
    public void refreshSession() {
        if (sqlSession != null) {
            sqlSession.setConfig(new SessionConfig(getConnection(), getCollectionName(), connectionPanel.getCollName()));
        } else {
            this.completionSource = new CompletionSource(createDataSource(), autoProposals);
            sqlEditor.setHintController(completionSource);
        }
    }

    /**
     * Initialises a new instance of the SqlQueryTab class from the given saved state and context.
     *
     * @param descriptor
     *            the serialised state
     * @param context
     *            the restore context holding the parent, app window and tab item
     */
    SqlQueryTab(final SqlTabDescriptor descriptor, final TabContext context) {
        // The connection is passed as null and restoring as true, so no tour starts; the database
        // and collection come from the descriptor's connectionInfo keys that storeConnectionInfo
        // wrote.
        this((Composite) context.get("parent"), (Integer) descriptor.get("style"), null,
                (String) descriptor.get("connectionInfo.database"), (String) descriptor.get("connectionInfo.collection"),
                (AppWindow) context.get("appWindow"), (ContainerTabItem) context.get("tabItem"), true);
        // Restore order: listeners, then the selected results tab, the editor text, and finally
        // the bookmark and file link. Editor text set here marks the tab modified through the
        // modify listener.
        completeRestore();
        restoreResultTab(descriptor);
        restoreEditorState(descriptor);
        restoreTabState(descriptor);

        // An absent key keeps the preference value read in the constructor.
        if (descriptor.get("showAutomaticProposals") != null) {
            this.autoProposals = (Boolean) descriptor.get("showAutomaticProposals");
            completionSource.setAutoProposals(autoProposals);
        }
        // Updates the hint toggle to the restored proposal setting.
        hintUpdater.run();
        // The connection is attached later, through restoreAsync; its callback updates the panel,
        // redraws the parent and rebuilds the session config, so until then canRun is false.
        if (descriptor.get("connectionId") != null) restoreAsync(descriptor, v -> {
            connectionPanel.setConnection(v);
            getParent().redraw();
            refreshSession();
        });
    }



    @Override
    public void writeTitle(final String collectionName) {
        // Gives up when the tab item is gone.
        final ContainerTabItem item = getTabItem();
        if (SwtUtils.isDisposed(item)) {
            return;
        }
        final StyledString label = new StyledString();
        label.append(getSubtitle());
        label.append(OpenConnection.describe(getConnection(), getCollectionName()));
        // The collection part is added only with the full-title preference on and a non-empty
        // collectionName, giving subtitle, connection and database description, ".", then the
        // collection description.
        if (AppPreferences.getInstance().isShowFullTitle() && !Strings.isNullOrEmpty(collectionName)) {
            label.append(".");
            label.append(OpenConnection.describeCollection(getConnection(), getCollectionName(), collectionName));
        }
        item.setStyledTitle(label);
        item.setStyledToolTip(label);
        // Refreshes the buttons and, for file-backed tabs, the file title.
        refreshUi();
    }

    /**
     * Builds the connection panel
     *
     * @param parent
     *            the parent control
     * @param database
     *            the selected database name
     * @param collection
     *            the selected collection name, possibly null
     */
    private void buildConnectionPanel(final Composite parent, final String database,
            final String collection) {
        Composite bar = new Composite(parent, SWT.NONE);
        bar.setLayout(GridLayoutBuilder.create().margins(8, 8, 5, 5).build());
        bar.setLayoutData(GridDataBuilder.create().fill(true, false).build());
        // The panel starts from the constructor's database and collection; no extra option is
        // passed.
        connectionPanel = DataSelectors.create(bar, getConnection(), database, collection, CollectionNodeType.COLLECTION,
                Optional.empty());
        connectionPanel.setLayoutData(GridDataBuilder.create().fill(true, false).build());
        // Loads the database list before the listeners below are added.
        connectionPanel.refreshDatabases();
        // the proposals and the title read the database picked here
        connectionPanel.onDatabaseChanged(this::refreshSession);
        connectionPanel.onDatabaseChanged(this::refreshDefaultTitle);
    }

    /**
     * Toolbar order: run, explain, a spacer, new, the load button, the save drop-down and, with
     * the saved-queries feature only, the history button; without that feature historyButton stays
     * null.
     */
    private void buildToolbar(Composite parent) {
        Composite toolbars = new Composite(parent, SWT.NONE);
        toolbars.setLayoutData(GridDataBuilder.create().fill(true, false).build());
        toolbars.setLayout(GridLayoutBuilder.createColumns().numColumns(6).marginSize(0, 0).spacingSize(8, 5).build());
        toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(toolbars);
        toolBar.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());
        runButton = new ToolItem(toolBar, SWT.PUSH);
        runButton.setText("Run statement");
        // The run button is handled by ActionListener and the explain button below by
        // ReloadListener; both receive this tab.
        runButton.addSelectionListener(new ActionListener(this));

        SwtUtils.addSeparator(toolBar, 4);

        explainButton = new ToolItem(toolBar, SWT.PUSH);
        explainButton.setText("Explain statement");
        explainButton.addSelectionListener(new ReloadListener(this));

        SwtUtils.addSpacer(toolBar);

        newButton = new ToolItem(toolBar, SWT.PUSH);
        newButton.setText("New");
        newButton.setImage(ImageRegistry.get(IconName.DocumentAdd));
        ShortcutBinder.setTooltipDefault(newButton, "New query", CommandId.SQL_NEW_SCRIPT);
        newButton.addSelectionListener(new ShowTabListener(this));

        SwtUtils.addSeparator(toolBar, 4);

        // One pop-up menu is shared by the toolbar and the save drop-down, and it is disposed
        // together with this tab.
        final Menu popupMenu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener(ce -> popupMenu.dispose());

        SwtUtils.attachMenu(toolBar, popupMenu);
        popupMenu.addMenuListener(new QueryMenuListener(this, popupMenu));

        // Its callbacks load the saved-query list, open the file dialog, or open a chosen saved
        // query.
        new LoadQueryButton(toolBar, queryStore, this::loadQuery, this::openFileDialog,
                item -> openSavedQuery((QueryBookmark) item));

        boolean hasFeature = AppInfo.hasFeature(Feature.SAVED_QUERIES_AND_HISTORY);
        saveButton = new ToolItem(toolBar, SWT.DROP_DOWN);
        saveButton.setText(hasFeature ? "Save query" : "Save file");
        saveButton.setImage(ImageRegistry.get(IconName.Save));
        saveButton.addSelectionListener(new MenuButtonListener(this, popupMenu));
        ShortcutBinder.setTooltipDefault(saveButton, "Save the current query", CommandId.MAIN_MENU_QUERY_SAVE_QUERY);

        if (AppInfo.hasFeature(Feature.SAVED_QUERIES_AND_HISTORY)) {

            SwtUtils.addSeparator(toolBar, 4);

            historyButton = new ToolItem(toolBar, SWT.NONE);
            historyButton.setImage(ImageRegistry.get(IconName.History));
            historyButton.setText("Query history");
            historyButton.setToolTipText("Search query history");
            historyButton.addSelectionListener(new ShowHistoryListener(this));
        }
    }

    /**
     * Moves focus to the editor before loading, and loads with highlighting on.
     */
    private void openSavedQuery(QueryBookmark item) {
        this.editorText.setFocus();
        openQueryItem(item, true);
    }

    /**
     * Adds nothing without the saved-queries feature, so the menu then has no load item.
     */
    final void addLoadQueryItem(final Menu menu) {
        if (!AppInfo.hasFeature(Feature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        final AcceleratorMenuItem loadItem = new AcceleratorMenuItem(menu, SWT.NONE);
        loadItem.setText("&Load query");
        loadItem.setImage(ImageRegistry.get(IconName.Open));
        loadItem.addListener(SWT.Selection, e -> loadQuery());
        ShortcutBinder.applyAccelerator(loadItem, CommandId.MAIN_MENU_QUERY_LOAD_QUERY);
    }

    public void loadQuery() {
        showSavedQueries();
    }

    private void addLoadFileItem(final Menu menu) {
        // Load file
        final AcceleratorMenuItem loadFile = new AcceleratorMenuItem(menu, SWT.NONE);
        loadFile.setText("&Load file");
        loadFile.setImage(ImageRegistry.get(IconName.OpenFile));
        loadFile.addListener(SWT.Selection, e -> {
            openFileDialog();
        });
        ShortcutBinder.applyAccelerator(loadFile, CommandId.MAIN_MENU_FILE_OPEN_FILE);
    }

    /**
     * checkFeature receives the shell, unlike hasFeature, and returns false when the SQL feature
     * is missing. focusArea is reset before the window opens the file for this tab.
     */
    private void openFileDialog() {
        if (!AppInfo.checkFeature(getShell(), Feature.SQL_QUERY)) {
            return;
        }
        focusArea = TabId.TOP_LEVEL_TAB;
        appWindow.openFile(this);
    }

    final void addSaveQueryItem(final Menu menu) {
        if (!AppInfo.hasFeature(Feature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        final AcceleratorMenuItem save = new AcceleratorMenuItem(menu, SWT.NONE);
        save.setText("&Save query");
        save.setImage(ImageRegistry.get(IconName.Save));
        save.addListener(SWT.Selection, e -> saveQuery());
        ShortcutBinder.applyAccelerator(save, CommandId.MAIN_MENU_QUERY_SAVE_QUERY);
    }

    /**
     * Returns false without the feature; otherwise true only when a save or update really stored
     * the query.
     */
    public boolean saveQuery() {
        if (!AppInfo.hasFeature(Feature.SAVED_QUERIES_AND_HISTORY)) {
            return false;
        }
        return handleActionPoint(QueryActionPoint.QUERY_SAVE_BUTTON);
    }

    @Override
    public boolean handleActionPoint(final QueryActionPoint actionPoint) {
        final QueryBookmark currentQuery = buildCurrentQuery();
        if (currentQuery == null) {
            return false;
        }
        final QueryBookmark existing = (QueryBookmark) titleManager.getItem();
        if (!isNamed(existing)) {
            return saveNewQuery(currentQuery, false, actionPoint);
        }

        boolean shouldSave;
        switch (QueryFolderHelper.promptSaveAction(getShell(), existing.getHolder(), QueryBookmark.typeName())) {
        case CANCEL:
            shouldSave = false;
            break;
        case SAVE:
            shouldSave = updateSavedQuery(existing, currentQuery, actionPoint);
            break;
        default:
            shouldSave = saveNewQuery(currentQuery, false, actionPoint);
            break;
        }
        return shouldSave;
    }

    final void addSaveQueryAsItem(final Menu menu) {
        if (!AppInfo.hasFeature(Feature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        final AcceleratorMenuItem save = new AcceleratorMenuItem(menu, SWT.NONE);
        save.setText("&Save query as");
        save.setImage(ImageRegistry.get(IconName.SaveAs));
        save.addListener(SWT.Selection, e -> saveQueryAs());
        ShortcutBinder.applyAccelerator(save, CommandId.MAIN_MENU_QUERY_SAVE_QUERY_AS);
    }

    /**
     * When the loaded item is saved in the store, its parent folder and name prefill the new query
     * and dupCopy is true; otherwise the dialog starts from an unnamed query.
     */
    public boolean saveQueryAs() {
        if (!AppInfo.hasFeature(Feature.SAVED_QUERIES_AND_HISTORY)) {
            return false;
        }

        final QueryBookmark query = buildCurrentQuery();
        if (query == null) {
            return false;
        }
        QueryBookmark oldItem = (QueryBookmark) titleManager.getItem();
        if (isNamed(oldItem)) {
            query.setParentId(oldItem.getParentId());
            query.setName(oldItem.getName());
        }
        return saveNewQuery(query, isNamed(oldItem), QueryActionPoint.QUERY_SAVE_AS_BUTTON);
    }

    /**
     * False for null and for items whose id the store lacks, such as a history entry that was
     * loaded but never saved.
     */
    public boolean isNamed(final QueryBookmark item) {
        return item != null && queryStore.hasResource(item.getId());

    }

    final void addSaveFileItem(final Menu menu) {
        final AcceleratorMenuItem save = new AcceleratorMenuItem(menu, SWT.NONE);
        save.setText("&Save file");
        save.setImage(ImageRegistry.get(IconName.SaveAsFile));
        save.addListener(SWT.Selection, e -> saveCurrentFile());
        ShortcutBinder.applyAccelerator(save, CommandId.MAIN_MENU_FILE_SAVE_FILE);
    }

    /**
     * Resets focusArea, then lets the application window save this tab.
     */
    final void saveCurrentFile() {
        focusArea = TabId.TOP_LEVEL_TAB;
        AppWindow.getInstance().save(this);
    }

    final void addSaveFileAsItem(final Menu menu) {
        final AcceleratorMenuItem item = new AcceleratorMenuItem(menu, SWT.NONE);
        item.setText("&Save file as");
        item.setImage(ImageRegistry.get(IconName.SaveAsFile));
        item.addListener(SWT.Selection, e -> saveCurrentFileAs());
        ShortcutBinder.applyAccelerator(item, CommandId.MAIN_MENU_FILE_SAVE_FILE_AS);
    }

    private void saveCurrentFileAs() {
        focusArea = TabId.TOP_LEVEL_TAB;
        AppWindow.getInstance().saveAs(this);
    }

    /**
     * The hint text and its toggle come before the tutorial link.
     */
    private void initHints() {
        initAutoSuggest();
        addTutorialLink();
    }

    /**
     * Does nothing unless the editor exists. setSavedQuery(false) runs before setFilePath(null),
     * so setFilePath does not relabel the title manager; the title item and label are cleared
     * explicitly afterwards, and setModified(false) undoes the mark that setText made.
     */
    final void resetEditor() {
        if (isEditorReady()) {
            sqlEditor.setText("");
            setSavedQuery(false);
            setModified(false);
            setFilePath(null);
            titleManager.clearItem();
            titleManager.clearLabel();
            refreshDefaultTitle();
            refreshControls();
        }
    }

    /**
     * The link opens the tutorial address with the platform's default program.
     */
    private void addTutorialLink() {
        if (!SwtUtils.isUsable(hintBar)) {
            return;
        }
        hintBar.setLinkText("Examplesoft SQL Tutorial");
        hintBar.addLinkAction(SWT.Selection,
                e -> Program.launch(ApplicationLinks.TUTORIAL.getUrl()));
    }

    /**
     * Initialises the auto-suggest pane.
     */
    void initAutoSuggest() {
        // The updater is given a supplier that reads autoProposals on every call, so later calls
        // from toggleAutoProposals and the restoring constructor show the current value.
        if (!SwtUtils.isUsable(hintBar)) {
            return;
        }
        hintBar.setHintText("Use SQL Query to auto-suggest hints as you type");
        hintUpdater = HintFactory.create(hintBar.getHintHost(), () -> autoProposals);
        hintUpdater.run();
        hintBar.addAction(SWT.Selection, e -> toggleAutoProposals());
    }

    /**
     * Flips the flag and passes the new value to the preference store, the completion source, the
     * hint toggle and the buttons, in that order.
     */
    void toggleAutoProposals() {
        autoProposals = !autoProposals;
        AppPreferences.getInstance().setAutoProposals(autoProposals);
        completionSource.setAutoProposals(autoProposals);
        hintUpdater.run();
        refreshControls();
    }

    /**
     * Helper method to retrieve the state storage model for this panel
     *
     * @return the store
     */
    private RecentFilesStore getStateStore() {
        // A new store object is built on each call, keyed by the SQL tab's store key.
        return new RecentFilesStore(ToolTabType.SQLTAB.getStoreKey());
    }


    /**
     * With the feature, opens the shared dialog on its history page.
     */
    public void showQueryHistory() {
        if (!AppInfo.checkFeature(getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        createQueryDialog(true).open();
    }

    /**
     * Shows the saved queries.
     */
    public void showSavedQueries() {
        // Requires both the SQL and the saved-queries features; a missing one stops at its own
        // check.
        if (!AppInfo.checkFeature(getShell(), Feature.SQL_QUERY)) {
            return;
        }
        if (!AppInfo.checkFeature(getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        createQueryDialog(false).open();
    }

    /**
     * The history flag picks the dialog page. Opening an item casts it to AbstractHistoryItem with
     * a Boolean highlight flag; the save callback acts only on QueryBookmark items and always
     * saves them as new, never as duplicates.
     */
    private HistoryBookmarkManagerWindow createQueryDialog(final boolean history) {
        return new HistoryBookmarkManagerWindow(getShell(), TabType.SQL_TAB,
                history ? t3.utils.bookmark.TabKind.HISTORY : t3.utils.bookmark.TabKind.BOOKMARK, empty(),
                queryHistory, queryStore,
                (item, highlight) -> openQueryItem((AbstractHistoryItem) item, (Boolean) highlight), null, (actionPoint, item) -> {
                    if (item instanceof QueryBookmark) {
                        saveNewQuery((QueryBookmark) item, false, (QueryActionPoint) actionPoint);
                    }
                });
    }

    /**
     * Logs only when a bookmark is loaded, recording whether the editor text differs from it.
     */
    public void logSavedQueryExecuted() {
        QueryBookmark item = (QueryBookmark) titleManager.getItem();
        if (item != null) {
            boolean isChanged = !(item).hasSameText(buildCurrentQuery());
            Analytics.INSTANCE.logBookmarkExecuted(TabType.SQL_TAB.getTabName(),
                    isChanged);
        }
    }

    /**
     * Loads the given history item into the editor.
     *
     * @param item
     *            the item to load
     * @param highlight
     *            whether the loaded item should be highlighted
     */
    public void openQueryItem(AbstractHistoryItem item, boolean highlight) {
        // Returns when the editor is disposed or gone, or when the item is null. The text comes
        // from the item's toString, the caret goes to its end, and loadItem then clears the
        // modified flag set by setText.
        if (SwtUtils.isDisposed(sqlEditor) || item == null) {
            return;
        }
        if (!isEditorReady()) {
            return;
        }
        sqlEditor.setText(item.toString());
        int endPosition = sqlEditor.getText().length();
        sqlEditor.setSelection(endPosition, endPosition);
        loadItem((QueryBookmark) item, highlight);
        refreshControls();
    }

    /**
     * Copying the existing id, parent and name makes the store overwrite that entry in place
     * instead of adding one. loadItem runs whether or not the store saved it, and only a
     * successful save shows the notification.
     */
    private boolean updateSavedQuery(final QueryBookmark existing, final QueryBookmark query,
            QueryActionPoint actionPoint) {
        query.setId(existing.getId());
        query.setParentId(existing.getParentId());
        query.setName(existing.getName());
        query.setConnection(new CollectionRef(getConnectionId(), getCollectionName(), getDefaultTitle()));
        query.markUsedNow();
        BookmarkSaveState result = queryStore.updateResource(existing, query);
        Analytics.INSTANCE.logBookmarkEdited(TabType.SQL_TAB, actionPoint, result);

        loadItem(query, true);
        if (result.isSaved()) {
            NotificationManager.INSTANCE.showDismissible(getShell(), NotificationType.INFO,
                    query.getEscapedName() + " has been successfully updated.");
        }
        return result.isSaved();
    }

    /**
     * The dialog edits a copy rebuilt from the property map, so the caller's query object keeps
     * its values; after a save, the dialog's callback loads the stored item into the tab.
     */
    private boolean saveNewQuery(final QueryBookmark query, final boolean dupCopy, QueryActionPoint queryActionPoint) {

        QueryBookmark copy = QueryBookmark.fromMap(query.toPropertyMap(), new AtomicBoolean());
        return SaveQueryDialog.saveQuery(getShell(), copy, dupCopy, queryActionPoint,
                TabType.SQL_TAB, (item, highlight) -> loadItem((QueryBookmark) item, highlight),
                new CollectionRef(getConnectionId(), getCollectionName(), getDefaultTitle())
        );
    }

    /**
     * Clears the bookmark flag, the modified flag and the file link before recording the new item,
     * so the title shows the query and not a file; setSavedQuery(false) first keeps
     * setFilePath(null) from touching the title manager.
     */
    private void loadItem(final QueryBookmark query, final boolean highlight) {
        setSavedQuery(false);
        setModified(false);
        setFilePath(null);
        setLoadedItem(query, highlight);
        refreshDefaultTitle();
    }

    /**
     * Returns null, and logs a warning, when the editor text widget is disposed; the timestamp is
     * the time of the call.
     */
    private QueryBookmark buildCurrentQuery() {
        if (SwtUtils.isDisposed(editorText)) {
            Logger.warn("Text edit is null or disposed, cannot create SQLItem");
            return null;
        }
        return new QueryBookmark(editorText.getText(), Instant.now());
    }

    /**
     * Only the results folder is offered, and only while focus is there and the folder has tabs;
     * otherwise null.
     */
    @Override
    public CTabFolder getTabFolder() {
        if (focusArea == TabId.RESULTS_TAB) {
            if (resultsTabs.getItemCount() == 0) {
                return null;
            }
            return resultsTabs;
        }
        return null;
    }

    /**
     * The tabs are added in this order: "Result", "SQL Query", "Query Code", "Explain"; the index
     * saved by storeResultTab refers to this order.
     */
    private ControlTabFolder buildResultsTabs(Composite parent) {
        tabFolder = new ControlTabFolder(parent, true);
        resultStack = new Composite(tabFolder, SWT.NONE);
        resultLayout = new StackLayout();
        resultStack.setLayout(resultLayout);
        SqlCollectionView sqlResults2 = new SqlCollectionView(this,
                resultStack,
                DocsViewType.SQL_QUERY,
                appWindow.getWindowContext(),
                getConnection(),
                AppPreferences.getInstance().getDefaultResultView(),
                Feature.SQL_QUERY);
        // Kept as a LiveCollectionView field; showResults loads find queries into it.
        this.sqlResults = sqlResults2;
        sqlResults.setEmbedded(true);
        sqlResults.setOwner(getTabItem());

        aggregatePlaceholder = new Composite(resultStack, SWT.NONE);
        aggregatePlaceholder.setLayout(GridLayoutBuilder.createColumns().build());
        // The find view is on top of the stack until an aggregate runs.
        resultLayout.topControl = sqlResults;
        resultTab = tabFolder.addTab("Result", resultStack);

        queryText = new CodeEditor(tabFolder, SWT.NONE, CodeLanguage.JAVA_JSON, 5);
        tabFolder.addTab("SQL Query", "The SQL query that was run.", queryText);

        // The code panel receives each run's query in executeQuery and shows equivalent code in
        // the chosen language.
        codePanel = new QueryCodeWidget(tabFolder, SWT.NONE, TabKind.SQL_TAB);
        codePanel.setLayout(GridLayoutBuilder.createRow()
                .numColumns(1).equalWidth(false)
                .marginSize(0, 0).spacingSize(0, 0).margins(0, 0, 0, 0).build());
        codePanel.setLayoutData(GridDataBuilder.createGrid().align(SWT.FILL, SWT.FILL).span(1, 1).fill(true, true).build());
        codePanel.setEditorLayout(GridDataBuilder.createGrid().align(SWT.FILL, SWT.FILL).span(1, 1).fill(true, true).build());
        codePanel.addIntelliShellButton();
        codePanel.addAggregationButton();
        codePanel.restoreLanguage();

        tabFolder.addTab("Query Code", "The equivalent query code in the selected language.", codePanel);

        this.explainPanel = new SqlPermissionTab(this, tabFolder, ExplainMode.SQL_TAB);

        this.explainTab = tabFolder.addTab("Explain", explainPanel);

        tabFolder.addSelectionListener(new TabSelectionListener(this));
        // "Result" is selected first, so a first run loads its data at once.
        tabFolder.setSelection(resultTab);

        SwtUtils.applyStyle(tabFolder);
        tabFolder.addFocusListener(new ResultsFocusListener(this));
        tabFolder.addSelectionListener(new ItemSelectionListener(this));

        // focusArea drives getTabFolder, traverseNextPage and traversePreviousPage. Activation of the results
        // folder moves it to RESULTS_TAB and deactivation moves it back.
        tabFolder.addListener(SWT.Activate, e -> {
            if (e.type == SWT.Activate) {
                focusArea = TabId.RESULTS_TAB;
            }
        });
        tabFolder.addListener(SWT.Deactivate, e -> {
            if (e.type == SWT.Deactivate) {
                focusArea = TabId.TOP_LEVEL_TAB;
            }
        });
        return tabFolder;
    }

    private ShortcutTable createShortcutBindings() {
        ShortcutTable shortcuts = new ShortcutTable();
        // Each command is bound to a method of this tab.
        shortcuts.createForBinding(CommandId.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR).bindRunnable(this::runQuery);
        shortcuts.createForBinding(CommandId.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR).bindRunnable(this::explainQuery);
        shortcuts.createForBinding(CommandId.SQL_NEW_SCRIPT).bindRunnable(this::resetEditor);
        return shortcuts;
    }

    /**
     * Run the selected query statement.
     */
    final void runQuery() {
        // A null entry means parsing failed or found nothing; the parse methods have already shown
        // any error dialog.
        if (!AppInfo.checkFeature(getShell(), Feature.SQL_QUERY)) {
            return;
        }
        QueryEntry runThisQuery = getQueryToRun();
        if (runThisQuery == null) {
            Logger.warn("Selected SQL query is null! Not performing sql operation.");
            return;
        }
        // The text goes into the shared history before execution, so it is recorded even if
        // loading the result fails.
        queryHistory.add(new QueryBookmark(runThisQuery.sql, Instant.now()));

        executeQuery(runThisQuery);
        explainSelected = false;
        codePanel.updateAggregationState();
        // When the Explain tab is showing, the plan is rebuilt at once so it matches the statement
        // just run.
        if (resultsTabs.getSelection() != null && resultsTabs.getSelection().getControl() == explainPanel) {
            explainQuery();
        }
        logSavedQueryExecuted();
    }

    /**
     * Explains the selected query or the statement at the cursor and selects the explain tab.
     */
    final void explainQuery() {
        // Requires the visual-explain feature. Like runQuery it parses the selection or the
        // statement at the caret, but it adds nothing to the history; on success it switches the
        // results folder to the Explain tab.
        if (!AppInfo.checkFeature(getShell(), Feature.VISUAL_EXPLAIN)) {
            return;
        }
        QueryEntry selected = getQueryToRun();
        if (selected != null) {
            startExplain(selected);
            resultsTabs.setSelection(explainTab);
            explainSelected = true;
        }
    }

    /**
     * Retrieves the query to run/explain, depending on the context.
     *
     * @return the selected query
     */
    private QueryEntry getQueryToRun() {
        // A non-empty selection takes priority over the caret position.
        SqlStatement selected = hasSelection() ? getSelectedStatement() : getStatementAtCursor();
        return selected != null ? new QueryEntry(this, selected) : null;
    }

    /**
     * The selection alone is parsed and must hold exactly one statement, so a selection of two
     * statements is refused; every failure shows a dialog and returns null.
     */
    private SqlStatement getSelectedStatement() {
        try {
            SqlScript tree = SqlScript.parse(editorText.getSelectionText());
            if (tree.size() != 1) {
                throw new SingleStatementException("Selected text must contain a single SQL query.");
            }
            return tree.statementAt(0);
        } catch (final SqlParseException f) {
            Logger.warn(f);
            DialogUtils.showError(getShell(),
                    "Unable to run SQL query",
                    "Failed to parse selected text as SQL query", f);
            // Parse offsets count from the start of the selected text, so the selection start is
            // added: a selection starting at 40 with an error at offset 7 puts the caret at 47,
            // which also clears the selection.
            editorText.setSelection(editorText.getSelection().x + f.getOffset());
            updateRunButtons();
            return null;
        } catch (Exception e1) {
            Logger.warn(e1);
            DialogUtils.showError(getShell(),
                    "Unable to run SQL statement",
                    "Failed to parse selected text as SQL query", e1);
            return null;
        }
    }

    /**
     * The whole text is parsed and the statement containing the caret offset is picked; here the
     * parser's offset already counts from the start of the text.
     */
    private SqlStatement getStatementAtCursor() {
        try {
            SqlScript tree = SqlScript.parse(editorText.getText());
            return tree.statementAt(editorText.getCaretOffset());
        } catch (final SqlParseException f) {
            Logger.warn(f);
            DialogUtils.showError(getShell(), "Unable to run SQL query",
                    "Failed to parse SQL query at cursor", f);
            editorText.setSelection(f.getOffset());
            return null;

        } catch (final Exception e1) {
            Logger.warn(e1);
            DialogUtils.showError(getShell(), "Unable to run SQL query",
                    "Failed to parse SQL query at cursor", e1);
            return null;
        }
    }

    /**
     * Runs the given query and updates the result tabs.
     *
     * @param selected
     *            the query to run
     */
    private void executeQuery(QueryEntry selected) {
        // Records the caption of the selected results tab, the default result view and whether a
        // selection or the caret chose the statement.
        Analytics.INSTANCE.logExecutedQueryInSqlTab(resultsTabs
                .getSelection().getText(), AppPreferences.getInstance()
                        .getDefaultResultView().toString(),
                hasSelection() ? "selection"
                                : "cursor");
        String selectedMongoQuery = selected.getName();
        queryText.setText(selectedMongoQuery);
        Logger.debug("Running Query: {0}", selectedMongoQuery);

        // Stores the query and clears resultDispatched, so the next showResults loads it.
        currentResult = selected.getQuery();
        resultDispatched = false;
        // Loads at once only when "Result" is showing; otherwise the view is emptied and loading
        // waits for a later showResults call, for example from getActiveResults.
        if (resultsTabs.getSelection() == resultTab) {
            showResults();
        } else {
            sqlResults.showEmptyDocument();
        }
        codePanel.setSourceModel(currentResult);
        codePanel.restoreLanguage();
        // When the query names a collection, the session, the panel, the title and the tab's event
        // log all switch to it; a blank name leaves them alone.
        if (!StringUtils.isBlank(currentResult.getCollectionName())) {
            sqlSession.getSettings().setCollection(currentResult.getCollectionName());
            connectionPanel.setCollection(currentResult.getCollectionName());
            writeTitle(currentResult.getCollectionName());
            TabEvents.record(getTabItem(), LogSource.SQL,
                    OpenConnection.describe(getConnection(), getCollectionName()),
                    OpenConnection.describeCollection(getConnection(), getCollectionName(),
                            currentResult.getCollectionName()));
            connectionPanel.updateContent();
            updateTitleState();
        }
    }

    /**
     * Schedules a show result operation for the supplied query.
     *
     * @param selected
     *            the selected query
     */
    private void startExplain(QueryEntry selected) {
        // Logs the entry name and passes its query to the Explain panel.
        Logger.debug("Explaining Query: {0}", selected.getName());
        explainPlan(selected.getQuery());
    }

    /**
     * Updates the results view.
     */
    final void showResults() {
        // Returns without loading when the SQL feature is missing, the query was already
        // dispatched, or there is no query or view.
        if (!AppInfo.checkFeature(getShell(), Feature.SQL_QUERY)) {
            return;
        }
        if (resultDispatched) {
            return;
        }

        if ((currentResult == null) || (sqlResults == null)) {
            return;
        }

        // Find queries load synchronously on the UI thread into the stack's find view; an
        // exception is logged and shown as a dialog.
        if (currentResult instanceof FindQuery) {
            resultLayout.topControl = sqlResults;
            resultStack.layout(true, true);
            try {
                sqlResults.loadView(getConnection(), currentResult);
            } catch (Exception e) {
                Logger.warn(e);
                DialogUtils.showError(getShell(), "Unable to run query",
                        "Unable to run query", e);
            }
        } else if (currentResult instanceof AggregateQuery) {
            // Cancelling only sets this flag. The thread checks it after getCursor returns, then
            // closes the cursor and shows nothing.
            AtomicBoolean cancelled = new AtomicBoolean(false);
            ProgressPanel panel = new ProgressPanel(resultStack, SWT.NONE,
                    true, true, () -> cancelled.set(true));
            resultLayout.topControl = panel;
            resultStack.layout(true, true);
            // Empties the previous aggregate results while the new run is in progress.
            if (auxResults != null) {
                auxResults.applyResults(new DocumentQuery(), true);
            }
            lastRunTime = LocalDateTime.now();
            panel.setDeadline(lastRunTime);

            // Captured in a local so the thread uses this run's query even if currentResult
            // changes meanwhile.
            final CursorQuery query = currentResult;
            // getCursor runs off the UI thread; the result view and its timing are built later on
            // the UI thread through runWhenReady.
            new NamedThread(() -> {
                final Instant start = Instant.now();
                try {
                    MongoCursor cursor = query.getCursor();
                    if (cancelled.get()) {
                        cursor.close();
                        return;
                    }
                    Duration elapsed = Duration.between(start, Instant.now());
                    SwtUtils.runWhenReady(this, () -> {
                        showCursorResults((AggregateQuery) query, cursor);
                        auxResults.setDuration(elapsed);
                        auxResults.getTiming().setStart(lastRunTime);
                        auxResults.getTiming().setElapsed(elapsed);
                        auxResults.getTiming().setEnd(LocalDateTime.now());
                    });
                } catch (Exception e) {
                    Logger.warn(e);
                    SwtUtils.runWhenReady(this,
                            () -> DialogUtils.showError(
                                    getShell(), "Aggregate Query Failed", e));
                    return;
                } finally {
                    // Runs on success, failure and cancel alike, putting the placeholder that
                    // holds any result view back on top of the stack.
                    SwtUtils.runWhenReady(this, () -> {
                        resultLayout.topControl = aggregatePlaceholder;
                        resultStack.layout(true, true);
                    });
                }
            }, "SQL - Run Aggregate Query")
                        .start();
        }
        // Set as soon as the work is started, not when it finishes; a query that is neither a find
        // nor an aggregate is also marked done without loading anything.
        resultDispatched = true;
    }

    /**
     * Displays MongoDB result tabs for aggregate queries.
     *
     * @param result
     *            the query
     * @param cursor
     *            the result data
     *
     */
    private void showCursorResults(final AggregateQuery result, final MongoCursor cursor) {

        // The previous result view is disposed first, so the placeholder holds at most one.
        if (auxResults != null) {
            auxResults.dispose();
        }

        // Built with the shared window context, the default view and page size from the
        // preferences, and the cursor from the background thread.
        auxResults = new ResultsTab(
                this,
                aggregatePlaceholder,
                DocsViewType.SQL_QUERY,
                result,
                null,
                cursor,
                appWindow.getWindowContext(),
                AppPreferences.getInstance().getDefaultResultView(),
                null,
                AppPreferences.getInstance().getPageSize(),
                Feature.SQL_QUERY);
        OpenConnection connection = getConnection();
        auxResults.setConnection(connection);
        auxResults.setDatabaseName(result.getDbName());
        auxResults.setEmbedded(true);
        auxResults.setStandalone(false);
        auxResults.setOwner(getTabItem());
        auxResults.setLayoutData(GridDataBuilder.create().fill(true, true).build());
    }

    private void explainPlan(CursorQuery query) {
        // The plan is always requested with QUERY_PLANNER options.
        explainPanel.explain(query, ExplainOptions.QUERY_PLANNER);
    }

    @Override
    public String getCollectionName() {
        // Returns the database name selected in the panel, not a collection name.
        return connectionPanel.getDbName();
    }

    @Override
    public String getDefaultTitle() {
        // Returns the collection name selected in the panel.
        return connectionPanel.getCollName();
    }

    /**
     * Starts any pending load first when the feature is present. Find results come from
     * sqlResults, everything else from auxResults, which is null before the first aggregate run.
     */
    public DocsView getActiveResults() {
        if (AppInfo.hasFeature(Feature.SQL_QUERY)) {
            showResults();
        }
        if (currentResult instanceof FindQuery) {
            return sqlResults;
        }
        return auxResults;
    }

    @Override
    public void exportDocuments() {
        DocsView view = getActiveResults();
        // Shows an error and stops when the active view cannot export or has no result set.
        if (!(view instanceof Exportable) || view.getResultSet() == null) {
            DialogUtils.showError(getShell(), "Export", "No exportable results");
            return;
        }
        ((Exportable) view).exportResults();
    }

    @Override
    public void exportResultsTo(ExportRequest request) {
        DocsView view = getActiveResults();
        if (view instanceof Exportable) {
            ((Exportable) view).exportResultsTo(request);
        }
        appWindow.refreshMenus();
    }

    /**
     * A given path wins; without one the default title is used only when no file is linked, and a
     * null default becomes "".
     */
    private void updateTabTitle(final String path) {
        if (path != null) {
            setTitleFromFile(path);
        } else if (currentFile == null) {
            setTabTitle(nullToEmpty(getDefaultTitle()));
        }
    }

    private void setTitleFromFile(final String path) {
        // Uses only the last path element, so "/tmp/q.sql" gives "q.sql".
        setTabTitle(new File(path)
                .getName());
    }

    private void setTabTitle(final String title) {
        // Skips the update when no tab item is found or it is disposed.
        final CTabItem tabItem = SwtUtils.tabItemOf(this);
        if ((tabItem != null) && !tabItem.isDisposed()) {
            tabItem.setText(title);
        }
    }

    /**
     * Sets the title of the tab to reflect the current state.
     *
     * @param b
     *            whether the title should be marked as modified
     */
    private void updateModifiedTitle(final boolean b) {
        // Tabs without a file keep their title, and a modified file tab gets '*', so "q.sql"
        // becomes "q.sql*".
        if (currentFile == null) {
            return;
        }
        String label = getTitle();
        if (b) {
            label = label + '*';
        }
        setTabTitle(label);
    }

    @Override
    public void refresh() {
        // Refreshing reruns the selected statement or the statement at the caret.
        runQuery();
    }


    public void handleAction(final CloseEvent event) {
        appWindow.handleClose(this, event);
    }

    /** Asked by every close of the tab: a loaded saved query with edits asks to save them. */
    @Override
    public void confirmClose(final CloseEvent event) {
        handleAction(event);
    }

    public void openInWindow() {
        // Needs a connection and a database name.
        if (!canOpenInWindow() || getCollectionName() == null) {
            return;
        }
        appWindow.openDocument(getConnection(), getCollectionName(),
                getDefaultTitle(), "SQL tab");
    }

    @Override
    public String getTabType() {
        return TAB_KEY;
    }

    @Override
    public String getFilePath() {
        return currentFile;
    }

    @Override
    public void setFilePath(final String path) {
        // With a linked bookmark, the title manager drops it and shows the path instead. The UI
        // updates run through syncExec on the display thread, and the path, null included, is
        // passed to the recent-files store.
        this.currentFile = path;
        if (linkedToSaved) {
            getDisplay().syncExec(() -> {
                titleManager.clearItem();
                titleManager.setLabel(currentFile);
            });
        }
        getDisplay().syncExec(this::refreshControls);
        getStateStore().addRecentFile(path);
    }

    @Override
    public String getTitle() {
        // The file name takes priority over the default title.
        if (currentFile != null) {
            return currentFile == null ? null : new File(currentFile).getName();
        }
        return TitledTab.super.getTitle();
    }

    @Override
    public boolean isSavedQuery() {
        return linkedToSaved;
    }

    @Override
    public void setSavedQuery(final boolean savedQuery) {
        this.linkedToSaved = savedQuery;
        getDisplay().syncExec(this::refreshControls);
    }

    @Override
    public boolean hasUnsavedChanges() {
        // True when there are unsaved edits, or when a saved query is linked and its file path no
        // longer exists.
        return modified == true || (linkedToSaved && !new File(currentFile).exists());
    }

    @Override
    public void setModified(final boolean modified) {
        this.modified = modified;
        refreshUi();
    }

    private void refreshUi() {
        // The dirty marker is set only when modified; when clearing, only the buttons and the file
        // title are refreshed.
        if (modified) {
            getDisplay().syncExec(titleManager::updateDirtyMarker);
        }
        getDisplay().syncExec(() -> {
            refreshControls();
            updateModifiedTitle(modified);
        });
    }

    @Override
    public void showScriptError(final String message, final Exception exception) {
        // The error is logged even for a disposed tab; the dialog is shown later on the UI thread.
        Logger.error(exception, message);
        if (isDisposed()) {
            return;
        }
        getDisplay().asyncExec(() -> {
            DialogUtils.showError(getShell(), "SQL Query Script Error",
                    message, exception);
        });
    }

    @Override
    public boolean isActive() {
        return !isDisposed();
    }

    @Override
    public boolean openFile(final String path, final String name) throws Exception {
        if (isDisposed()) {
            return false;
        }
        // The text is read from name before any state changes, so a read failure throws out of
        // this method before the path is recorded.
        final String text = TextUtils.readText(name);
        setFilePath(path);
        // The editor update runs on the UI thread and checks again for disposal.
        // setModified(false) follows setText because the modify listener marks the tab dirty.
        getDisplay().syncExec(() -> {
            if (isDisposed()) {
                return;
            }
            sqlEditor.setText(text);
            setModified(false);
            setTitleFromFile(currentFile);
            ((ContainerTabItem) SwtUtils.tabItemOf(this)).refreshCaption();
        });
        return true;
    }

    @Override
    public String getEditorText() throws Exception {
        // Returns null for a disposed tab instead of failing.
        if (isDisposed()) {
            return null;
        }
        return sqlEditor.getText();
    }

    @Override
    public boolean writeFile(final String path, final String text) throws Exception {
        if (isDisposed()) {
            return false;
        }
        // Write failures propagate to the caller, and the title changes only after a successful
        // write.
        TextUtils.writeText(path, text);
        getDisplay().syncExec(() -> setTitleFromFile(path));
        return true;
    }

    @Override
    public Feature getAppFeature() {
        return Feature.SQL_QUERY;
    }

    @Override
    public void resetFocusTab() {
        // Sends page traversal back to the top-level tabs.
        focusArea = TabId.TOP_LEVEL_TAB;
    }

    @Override
    public boolean traversePreviousPage() {
        if (isDisposed()) {
            return false;
        } else if (focusArea == TabId.TOP_LEVEL_TAB) {
            return false;
        } else if (focusArea == TabId.RESULTS_TAB) {
            if (resultsTabs.getItemCount() == 0) {
                return false;
            }
            resultsTabs.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
        } else {
            /* do nothing */
        }
        return true;
    }

    @Override
    public boolean traverseNextPage() {
        if (isDisposed()) {
            return false;
        } else if (focusArea == TabId.TOP_LEVEL_TAB) {
            return false;
        } else if (focusArea == TabId.RESULTS_TAB) {
            if (resultsTabs.getItemCount() == 0) {
                return false;
            }
            resultsTabs.traverse(SWT.TRAVERSE_PAGE_NEXT);
        } else {
            /* do nothing */
        }
        return true;
    }

    @Override
    public void logFileOpened(final String path) {
        Analytics.INSTANCE.logOpenedFileInSqlTab(path);
    }

    @Override
    public void onQueryResult(OpenConnection connection, DatabaseNode db,
            CollectionNode collection, String result) {

        // Stops when the tab item is disposed.
        final ContainerTabItem tabItem = getTabItem();
        if (SwtUtils.isDisposed(tabItem)) {
            return;
        }

        // Acts only when the connection name, the database name and the collection name all match
        // this tab; the collection selection then becomes result and is recorded in the tab's
        // event log.
        if (connection != null &&
                db != null &&
                collection != null &&
                getDefaultTitle() != null &&
                getConnection().getName().equals(connection.getName()) &&
                getCollectionName().equals(db.getName()) &&
                getDefaultTitle().equals(collection.getName())) {
            getConnectionPanel().setCollection(result);
            getConnectionPanel().layout(true, true);
            TabEvents.record(tabItem, LogSource.SQL,
                    TextUtils.formatPair(db.getName(), db.getDisplayName()),
                    TextUtils.formatPair(result, collection.getDisplayName()));
            connectionPanel.updateContent();
        }

    }

    @Override
    public void onCollectionChanged(OpenConnection connection, String oldName,
            String newName) {
        // Ignores events for other connection ids and for a database other than oldName.
        if (connection == null || getConnectionId() == null
                || !getConnectionId().equals(connection.getId())) {
            return;
        }
        if (getCollectionName() == null || !getCollectionName().equals(oldName)) {
            return;
        }
        // Refreshes the title and panel only when newName is null or already equals the selected
        // collection; other renames leave the tab unchanged.
        if (newName == null || (getDefaultTitle() != null && getDefaultTitle().equals(newName))) {
            refreshDefaultTitle();
            connectionPanel.setDatabase(getCollectionName());
            connectionPanel.setCollection(getDefaultTitle());
            connectionPanel.layout(true, true);
            connectionPanel.redraw();
            return;
        }
    }

    final boolean hasSelection() {
        // Any selected character counts, so run and explain then use the selection.
        return editorText.getSelectionCount() > 0;
    }

    /**
     * Updates the images and tooltips of the run and explain buttons.
     */
    final void updateRunButtons() {
        // Called at construction, after parse errors and when the shortcut preference changes; the
        // tooltips show the current shortcut for each command.
        runButton.setImage(ImageRegistry.get(IconName.Run));
        ShortcutBinder.setTooltip(runButton, "Run SQL statement at cursor", CommandId.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR, "");
        explainButton.setImage(ImageRegistry.get(IconName.Explain));
        ShortcutBinder.setTooltip(explainButton, "Explain SQL statement at cursor", CommandId.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR, "");
    }


    @Override
    public QueryTitleManager getTitleManager() {
        return titleManager;
    }

    @Override
    public NodeHeader getHeader() {
        return this.connectionPanel;
    }

    @Override
    public void saveAsQuery(AbstractHistoryItem item, boolean save) {
        // With save true the given item is overwritten by the current text; otherwise the text is
        // offered as a new saved query.
        if (save) {
            updateSavedQuery((QueryBookmark) item, buildCurrentQuery(), QueryActionPoint.QUERY_SAVE_UNSAVED_CHANGES);
        } else {
            saveNewQuery(buildCurrentQuery(), false, QueryActionPoint.QUERY_SAVE_UNSAVED_CHANGES);
        }
    }

    /**
     * Finishes a tab built fresh: the title and its preference listener, the buttons, then the
     * tab's first saved state.
     */
    private void completeSetup() {
        // Listeners first, then the button states, then the first saved state.
        initListeners();
        refreshControls();
        initState();
    }

    /**
     * Finishes a restored tab: the title and its preference listener. The state itself is read
     * from the descriptor by the restore constructor.
     */
    private void completeRestore() {
        initListeners();
    }

    /** Refreshes what depends on the connection and the collection: the title and the buttons. */
    private void refreshRelated() {
        // Called once by the constructor after the toolbar and editor exist.
        refreshDefaultTitle();
        refreshControls();
    }

    /** Names the control for lookups by id (UI automation). */
    private static void setControlId(final Control control, final String id) {
        control.setData("id", id);
    }

    /** Called when the editor gains focus: the menus follow the focus area. */
    void onTopLevelFocus() {
        // Refreshes the window menus so they match the editor's actions.
        appWindow.refreshMenus();
    }

    /** A collection tab can be opened on the tab's collection only with a connection. */
    private boolean canOpenInWindow() {
        // Only the connection is checked here; openInWindow also requires a database name.
        return getConnection() != null;
    }

    /** Whether the editor exists and is not disposed. */
    private boolean isEditorReady() {
        // True only when the editor exists, is not disposed and its text widget has been taken.
        return sqlEditor != null && !sqlEditor.isDisposed() && editorText != null;
    }

    /** Enables the run, explain and save buttons for the current connection and text. */
    void refreshControls() {
        // Does nothing until the toolbar and editor are built, or once they are disposed.
        if (runButton == null || runButton.isDisposed() || !isEditorReady()) {
            return;
        }
        runButton.setEnabled(canRun());
        explainButton.setEnabled(canRun());
        saveButton.setEnabled(canSave());
    }

    @Override
    public boolean canRun() {
        // Needs a connection and text that is not blank, so text of only spaces and newlines
        // cannot run.
        return getConnection() != null && !StringUtils.isBlank(editorText.getText());
    }

    @Override
    public boolean canSave() {
        // Needs only a ready editor and non-blank text, with no connection.
        return isEditorReady() && !StringUtils.isBlank(editorText.getText());
    }

    /** Refreshes the title after the collection changed, and records the changed state. */
    private void updateTitleState() {
        // Refreshes the title, then reports the state change.
        refreshTitle();
        onStateChanged();
    }

    /**
     * The connection's id and server version; without a connection, only the id it was restored
     * with, when there is one.
     */
    private void storeConnectionState(SqlTabDescriptor state) {
        if (getConnection() != null) {
            saveState((TabState) state);
        } else if (getConnectionId() != null) {
            state.put("connectionId", getConnectionId().toString());
        }
    }

    private void storeEditorState(SqlTabDescriptor state) {
        // Stores the full editor text, which restoreEditorState puts back when the key is present.
        state.put("editorText", sqlEditor.getText());
    }

    private void restoreEditorState(SqlTabDescriptor state) {
        if (state.get("editorText") != null) {
            sqlEditor.setText((String) state.get("editorText"));
        }
    }

    /** The loaded saved query (see {@link BookmarkedEditor#saveState}). */
    private void storeTabState(SqlTabDescriptor state) {
        BookmarkedEditor.super.saveState(state);
    }

    private void restoreTabState(SqlTabDescriptor state) {
        // The file path is restored after the bookmark state, so a tab linked to both ends up
        // showing the file path.
        BookmarkedEditor.super.restoreState(state);
        if (state.get("filePath") != null) {
            setFilePath((String) state.get("filePath"));
        }
    }

    private void storeFileState(SqlTabDescriptor state) {
        // Writes nothing without a linked file, so a restore then leaves the file link unset.
        if (currentFile != null) {
            state.put("filePath", currentFile);
        }
    }

    /**
     * Collects every key that the restoring constructor and the restore helpers read. "style" is
     * always 0, and the selectors and connection info are added after the editor and file state.
     */
    public final SqlTabDescriptor buildState() {
        SqlTabDescriptor state = new SqlTabDescriptor();
        state.put("showAutomaticProposals", autoProposals);
        state.put("style", 0);
        storeConnectionState(state);
        storeEditorState(state);
        storeTabState(state);
        storeFileState(state);
        state.addSelectors(this.connectionPanel);
        storeConnectionInfo(state);
        storeResultTab(state);
        return state;
    }

    private void storeConnectionInfo(SqlTabDescriptor state) {
        // Null names are stored as "", which the restoring constructor's null check accepts.
        state.put("connectionInfo.database",
                nullToEmpty(getCollectionName()));
        state.put("connectionInfo.collection",
                nullToEmpty(getDefaultTitle()));
    }

    private void storeResultTab(SqlTabDescriptor state) {
        // SWT returns -1 here when no tab is selected.
        state.put("selectedResultsTabIndex", resultsTabs.getSelectionIndex());
    }

    private void restoreResultTab(SqlTabDescriptor state) {
        // The stored value is cast back to Integer and passed to the folder as the selected index.
        int resultTabIndex = (Integer) state.get("selectedResultsTabIndex");
        resultsTabs.setSelection(resultTabIndex);
    }

    @Override
    public TabState saveState() {
        // Each call builds a new descriptor.
        return buildState();
    }

    @Override
    public boolean shouldSaveAsQuery(AbstractHistoryItem currentItem) {
        // Offers a save to the existing item only when the store already holds it.
        return isNamed((QueryBookmark) currentItem);
    }
}
