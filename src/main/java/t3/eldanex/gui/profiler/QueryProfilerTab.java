package t3.eldanex.gui.profiler;

import com.mongodb.AggregationOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionNodeType;
import app.eldanex.gui.DataSelectors;
import t3.eldanex.gui.profiler.model.DurationFilters;
import t3.eldanex.gui.profiler.model.ProfilerMessage;
import t3.eldanex.gui.profiler.model.ProfilingStatus;
import t3.eldanex.gui.profiler.columns.ProfilerColumn;
import t3.eldanex.gui.profiler.support.ProfilerFlags;
import t3.eldanex.gui.profiler.util.ProfilerQueries;
import t3.eldanex.gui.querycode.TabKind;
import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.Refreshable;
import t3.utils.analytics.Analytics;
import t3.utils.common.format.DateFormats;
import t3.utils.tasks2.TaskRunner;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.OpenConnection;
import app.utils.connman.model.ServerDescription;
import app.utils.document.RootNode;
import t3.utils.plan.ExplainResult;
import t3.utils.explain.ui.ExplainMode;
import t3.utils.plan.ui.ExplainTab;
import app.utils.gui.AnimatedImageComposite;
import app.utils.gui.BusyIndicatorFactory;
import t3.utils.gui.images.IconName;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.diagnostics.NotificationStyle;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.query.AggregateQuery;
import t3.utils.query.CursorQuery;
import t3.utils.schema.SchemaScanCallback;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;
import t3.utils.widgets.CaretUtil;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.ConnectionTabContent;

/**
 * Tab showing the query profiler results of a database.
 */
public class QueryProfilerTab extends ConnectionTabContent
        implements SchemaScanCallback, Refreshable {

    /**
     * Tab item hosting this content; connect closes it when the feature check or the primary
     * connection fails, and the restore callback stops once it is disposed.
     */
    private ContainerTabItem tabItem;

    // Connections
    OpenConnection activeConnection; // Active connection: the connection to the primary or selected replicaset member
    OpenConnection connection;// Connection for the selected connection from root tree; not the active connection
    String database;
    /**
     * The state a restored tab came back from; it is saved again as it was until the tab connects.
     */
    private AsyncChartLoader restoredState;
    private AggregateQuery groupByQuery; // The query that retrieves Group by table values
    private final List<String> collectionNames = new ArrayList<>(); // Collection names from currently connected database
    /**
     * Permission flags, read only through the ProfilerFlags predicates; updateMessage and
     * updateControls branch on them, testing the configure-only case before the view-only ones.
     */
    byte permission;
    /**
     * Starts true, but createToolbar sets it to false to match the exact-query button it selects,
     * and the restore callback later overwrites it from the saved state.
     */
    boolean groupByQueryHash = true; // true for query hash, false for exact query
    /**
     * Null until a status is known; while null, updateMessage skips every branch that reads it and
     * updateControls shows the toggle as off.
     */
    ProfilingStatus profilingStatus;
    /**
     * Duration filter stage built by the last buildGroupByPipeline call; retrieveResults reuses it
     * so result rows are filtered by the same duration as the group-by rows they came from, even
     * if the duration combo changed since. Null when no duration stage was built.
     */
    private Document selectedCollectionFilter;

    // Connection panel
    DataSelectors connectionPanel;

    // base tab layout
    private final StackLayout stack = new StackLayout();
    private Composite container;
    private Composite loadingPanel;
    private AnimatedImageComposite spinner;
    private Label loadingLabel; // message displayed on the loading panel

    // main body
    Composite contentComposite;  // forms the main body to show results

    // info bar provides the operation message
    private ProfilerInfoBar messagePanel; // holds the message and display tools button

    // toolbar controls
    ProfilerToggle profilerToggle;      // On/Off toggle button
    Button exactQueryButton;
    Button queryShapeButton;
    Combo collectionCombo; // holds collection names from connected database
    Combo resultsCombo; // holds duration values

    private DocumentsPanel groupByTable;
    DocumentsPanel resultsTable; // displays selected group by table row matching documents
    private QueryCodePanel queryCodePanel; // displays selected group by row query code
    private ExplainTab explainPlanPanel; // displays selected group by row explain plan

    /**
     * A ProfilerService, separate from the ConnectionManager singleton used in connect, that opens
     * replica member connections and builds the status text for updateMessage.
     */
    final ProfilerService connectionManager = new ProfilerService();

    /**
     * Set by createExplainToggle: true shows the query code and explain plan folder, false shows
     * the placeholder.
     */
    private Consumer<Boolean> explainVisibility;
    /**
     * Set by createResultsToggle: true shows the results table, false shows the placeholder.
     */
    private Consumer<Boolean> resultsVisibility;
    private static final String TAB_NAME = "QueryProfilerTab";

    /**
     * Factory that also titles the tab once the tab holds it. The public constructors do not title
     * it themselves.
     */
    public static QueryProfilerTab create(Composite parent, OpenConnection connection, String db, ContainerTabItem tabItem) {
        QueryProfilerTab queryProfilerTab = new QueryProfilerTab(parent, connection, db, tabItem);
        // connect already tried to title the tab inside the constructor; the deferred run repeats
        // it after the caller has the content in place.
        queryProfilerTab.runDeferred(queryProfilerTab::updateTitle);
        return queryProfilerTab;
    }

    /*
     * Creates the tab for the given connection and database and connects.
     */
    public QueryProfilerTab(Composite parent, OpenConnection connection, String db, ContainerTabItem tabItem) {
        // The connection is handed to the superclass as well as kept in the connection field.
        super(parent, 0, connection);
        this.setLayout(GridLayoutBuilder.create()
                .build());

        this.connection = connection;
        this.database = db;
        this.tabItem = tabItem;

        // Connecting inside the constructor means the widgets are built before it returns, unless
        // the feature check or the primary connection fails and the tab is closed.
        connect();
    }

    /*
     * Creates the tab without connecting; used when restoring a tab.
     */
    public QueryProfilerTab(Composite parent, String db, ContainerTabItem tabItem) {
        // No connection is passed; connection stays null, so saveState returns the restored state
        // and connectReplicaSetMembers does nothing until the restore callback sets it.
        super(parent, 0, null);
        this.setLayout(GridLayoutBuilder.create()
                .build());

        this.database = db;
        this.tabItem = tabItem;
    }

    /**
     * Sequence: title, feature check, registration, choice of the active connection, then the
     * panels and the first load. An early return leaves the tab without panels.
     */
    private void connect() {
        updateTitle();
        // Without the QUERY_PROFILER feature the tab closes itself before anything is registered
        // or built.
        if (!AppInfo.checkFeature(this.getShell(), Feature.QUERY_PROFILER)) {
            if (!SwtUtils.isDisposed(tabItem)) {
                tabItem.close(true);
            }
            return;
        }
        // Receives the root-tree connection, even for a replica set whose queries later go to a
        // member connection.
        ProfilerQueries.registerConnection(connection);

        // for replicaset connection
        if (null != this.connection && this.connection.isReplicaSet()) {
            // Opens a context from the saved configuration; only the primary is connected here,
            // and the other members are added later by connectReplicaSetMembers.
            Connection2 context = ConnectionManager
                    .getInstance()
                    .connect(this.connection.getConfig(), this.getParent().getShell(), true);
            try {
                this.activeConnection = this.connectionManager.connectReplicaMember(this.connection.getPrimary(), context);
            } catch (Exception e) {
                // An unreachable primary ends the tab: the error is shown and the tab closed
                // without building any widget.
                DialogUtils.showError(this.getShell(), "Error connecting ", e);
                if (null != this.tabItem) {
                    this.tabItem.close(true);
                }
                return;
            }
        } else {
            // Standalone server, or no connection at all: the root-tree connection is queried
            // directly.
            this.activeConnection = this.connection;
        }
        // The connection panel comes first because refreshData reads its live connection and
        // database, and the main area must exist before reloadTab writes to the loading label and
        // tables.
        createConnectionPanel(this);
        createMainArea(this);

        reloadTab();
        // Runs after reloadTab has started the primary's load; members are connected
        // asynchronously and only extend the connection panel's list.
        this.connectReplicaSetMembers();
    }

    /*
     * Called to restore tab state from snapshot.
     */
    public QueryProfilerTab(AsyncChartLoader state, TabContext context) {
        // Builds the tab without connecting; every widget is created later inside the restore
        // callback.
        this(
                (Composite) context.get("parent"),
                (String) state.get("database"),
                (ContainerTabItem) context.get("tabItem"));

        // Kept so saveState can hand it back unchanged while connection is still null.
        this.restoredState = state;
        this.markRestoring();
        // The nested runWhenReady defers connecting and rebuilding until the tab reports it is
        // ready.
        this.restoreAsync(state, restoredConnection -> {
            this.getParent().redraw();

            runWhenReady(() -> {

                // The connection must be set before connect, which builds the panels and picks the
                // active connection from it.
                this.connection = this.restoreConnection(state);
                this.connect();

                // connect may have closed the tab (feature unavailable or primary unreachable);
                // then none of the widgets used below exist.
                if (SwtUtils.isDisposed(this.tabItem)) {
                    return;
                }
                // Selects the active connection (the primary for a replica set) in the panel and
                // hands it to both tables.
                this.connectionPanel.selectConnection(this.activeConnection);
                this.setConnection(this.activeConnection, (String) state.get("database"));

                // Combo and mode values are applied after connect because createToolbar, run
                // inside connect, resets the mode to exact query.
                this.resultsCombo.select((Integer) state.get("resultsForCombo"));
                this.groupByQueryHash = (Boolean) state.get("isGroupByQueryHash");
                // Both mode buttons are set explicitly so their selection agrees with the restored
                // flag.
                this.exactQueryButton.setSelection(!this.groupByQueryHash);
                this.queryShapeButton.setSelection(this.groupByQueryHash);
                // Reloads the collection list with the saved index in place of the index 0 used by
                // the load connect started.
                this.loadCollections((Integer) state.get("collectionCombo"));
                // Ends with refresh so the application window's selection follows the restored
                // connection and database.
                this.scheduleRefresh();

            });
        });
    }

    /**
     * The title is "Query Profiler" with " - " and the database appended when the name is not
     * blank; database sales gives "Query Profiler - sales". Nothing happens once the tab item is
     * disposed.
     */
    public void updateTitle() {
        if (SwtUtils.isDisposed(this.getTabItem())) {
            return;
        }
        StyledString string = new StyledString("Query Profiler");
        if (StringUtils.isNotBlank(this.database)) {
            string.append(" - " + this.database);
        }
        this.getTabItem().setTitle(string);
    }

    /**
     * Builds the connection and database selectors in a two-column row above the main area. Both
     * change listeners re-check the feature, show the spinner, clear the tables, apply the new
     * selection and reload the whole tab.
     */
    private void createConnectionPanel(Composite parent) {
        Composite composite = new Composite(parent, 0);
        composite.setLayoutData(
                GridDataBuilder.create()
                        .grab(true, false)
                        .build());
        composite.setLayout(GridLayoutBuilder.create()
                .extendedMargins(0, 0, 5, 0)
                .margins(8, 0)
                .numColumns(2)
                .build());

        // connection panel
        this.connectionPanel = DataSelectors.create(
                composite,
                this.activeConnection,
                this.database,
                null,
                CollectionNodeType.NONE,
                Optional.empty());

        this.connectionPanel.setLayoutData(
                GridDataBuilder.create()
                        .grab(true, false)
                        .build());
        // Replica sets list the primary member connection here, matching activeConnection, rather
        // than the replica-set connection; a tab opened without a connection lists none.
        if (null != this.connection)
            this.connectionPanel.addConnection(this.connection.isReplicaSet() ? this.activeConnection : this.connection);
        this.connectionPanel.refreshConnections();
        this.connectionPanel.refreshDatabases();
        this.connectionPanel
                .getParent()
                .layout(true, true);

        // A connection change keeps the current database name and asks the panel to select it on
        // the new connection; activeConnection is updated before the feature check, so it changes
        // even when the reload is refused.
        this.connectionPanel.onConnectionChanged(() -> {
            this.activeConnection = this.connectionPanel.getLiveConnection();
            if (!AppInfo.checkFeature(this.getShell(), Feature.QUERY_PROFILER)) {
                return;
            }
            this.showLoading();
            this.resetResults();

            this.connectionPanel.selectDatabase(this.database);
            this.setConnection(this.activeConnection, this.database);
            this.reloadTab();
            this.scheduleRefresh();
            this.refreshTitle();
        });
        // A database change keeps the active connection and records the new name before the
        // feature check, so saveState writes it even when the reload is refused.
        this.connectionPanel.onDatabaseChanged(() -> {
            this.database = this.connectionPanel.getDatabase();
            if (!AppInfo.checkFeature(this.getShell(), Feature.QUERY_PROFILER)) {
                return;
            }
            this.showLoading();
            this.resetResults();

            this.setConnection(this.activeConnection, this.database);
            this.reloadTab();
            this.scheduleRefresh();
            this.refreshTitle();
        });
        // Lays out again after the listeners are wired so the selectors size to the names they now
        // hold.
        this.connectionPanel.getParent().layout(true, true);
    }

    /**
     * Adds each non-primary replica member to the connection panel. Does nothing for a null
     * connection, a non-replica-set connection or a set with at most one member; failures are
     * logged one by one and reported together in one dialog.
     */
    private void connectReplicaSetMembers() {
        if (null == this.connection) {
            return;
        }
        Composite parent = this.connectionPanel.getParent();
        if (this.connection.isReplicaSet()
            && null != this.connection.getMembers()
            && this.connection.getMembers().size() > 1) {
            this.setLoadingMessage("Connecting to replicaset members...");

            // A fresh context is opened here, separate from the one connect used for the primary.
            Connection2 context = ConnectionManager
                    .getInstance()
                    .connect(this.connection.getConfig(), parent.getShell(), true);

            // Deferred so the first load is not held up; the disposed check covers a tab closed
            // before the task runs.
            SwtUtils.asyncExec(() -> {
                if (SwtUtils.isDisposed(parent)) {
                    return;
                }
                List<String> list = new ArrayList<>();
                for (ServerDescription member : (List<ServerDescription>) this.connection.getMembers()) {
                    try {
                        if (member.equals(this.connection.getPrimary())) {
                            continue; // the primary is already connected
                        }
                        OpenConnection memberConnection = this.connectionManager.connectReplicaMember(member, context);
                        // Each connected member is added and the lists refreshed at once, so
                        // members appear one at a time as they connect.
                        this.connectionPanel.addConnection(memberConnection);
                        this.connectionPanel.refreshConnections();
                        this.connectionPanel.refreshDatabases();

                        this.connectionPanel.getParent().layout(true, true);
                    } catch (Exception e) {
                        Logger.error(String.format("Query Profiler: Connection to replica set member \"%s\" is failed.", member.toString()), e);
                        // Only the message is kept for the dialog; with three members where one
                        // secondary fails, the primary is skipped, the other secondary is added
                        // and the dialog shows one message.
                        list.add(e.getMessage());
                    }
                }

                if (CollectionUtils.isNotEmpty(list)) {
                    // Messages are separated by blank lines, so several failures read as separate
                    // paragraphs.
                    DialogUtils.showError(this.getShell(), "Error connecting", StringUtils.join(list, "\n\n\n"));
                }
            });
        }
    }

    /**
     * Text only changes while the loading panel is on top, so a message arriving after the content
     * is shown is dropped; nothing happens once the label is disposed.
     */
    private void setLoadingMessage(String message) {
        if (SwtUtils.isDisposed(this.loadingLabel)) {
            return;
        }

        if (this.stack.topControl == this.loadingPanel) {
            this.loadingLabel.setText(message);
            // The label sits in labelComposite inside the loading panel, so laying out the
            // grandparent re-centres the panel for the new text length.
            this.loadingLabel
                    .getParent()
                    .getParent()
                    .layout(true, true);
        }
    }

    /**
     * Stacks the loading panel and the content area in one container; only the top control is
     * visible, and showLoading and showResults swap between them.
     */
    private void createMainArea(Composite parent) {
        this.stack.marginHeight = 0;
        this.stack.marginWidth = 8;

        this.container = new Composite(parent, 0);
        this.container.setLayoutData(GridDataBuilder.create()
                .align(4, 4)
                .grab(true, true)
                .build());
        this.container.setLayout(this.stack);

        this.loadingPanel = this.createLoadingPanel(this.container);
        this.createContentArea(this.container);

        // The tab starts on the spinner; showResults switches to the content later.
        this.spinner.startAnimation();
        this.stack.topControl = this.loadingPanel;

        this.container.layout();
    }

    /**
     * Centred panel with the spinner above the loading label.
     */
    private Composite createLoadingPanel(Composite parent) {
        Composite panel = new Composite(parent, 0);
        panel.setLayout(GridLayoutBuilder.createCentered()
                .extendedMargins(0, 0, 8, 8)
                .spacing(-1, 20)
                .build());
        panel.setLayoutData(GridDataBuilder.createDefault()
                .grab(true, true)
                .align(16777216, 16777216)
                .build());

        Composite spinnerComposite = new Composite(panel, 0);
        spinnerComposite.setLayout(GridLayoutBuilder.createTight()
                .margins(0, 0)
                .build());
        spinnerComposite.setLayoutData(GridDataBuilder.createDefault()
                .grab(true, true)
                .align(16777216, 16777224)
                .build());

        // Stored so showLoading and showResults can start and stop the animation.
        this.spinner = BusyIndicatorFactory.create(spinnerComposite, 0, IconName.Spinner64x64);

        Composite labelComposite = new Composite(panel, 0);
        labelComposite.setLayout(GridLayoutBuilder.createCentered()
                .build());
        labelComposite.setLayoutData(GridDataBuilder.createDefault()
                .grab(true, true)
                .align(16777216, 1)
                .build());

        loadingLabel = new Label(labelComposite, 0);
        loadingLabel.setLayoutData(GridDataBuilder.createDefault()
                .align(4, 4)
                .grab(true, false)
                .build());

        return panel;
    }

    /**
     * Three rows: the info bar, the bordered body with toolbar and group-by table, and a
     * two-column group for results and explain.
     */
    private void createContentArea(Composite parent) {
        // the content composite is the main parent of all components
        this.contentComposite = new Composite(parent, 0);
        this.contentComposite.setLayout(GridLayoutBuilder.create()
                .margins(0, 0)
                .spacing(0, 8)
                .extendedMargins(0, 0, 0, 0)
                .build());
        this.contentComposite.setLayoutData(GridDataBuilder.create()
                .align(4, 4)
                .grab(true, true)
                .build());

        // add the message panel whose visibility can be toggled as required
        Composite messagePanelComposite = new Composite(this.contentComposite, 0);
        messagePanelComposite.setLayout(GridLayoutBuilder.create()
                .margins(0, 0)
                .spacing(0, 0)
                .extendedMargins(0, 0, 0, 0)
                .build());
        messagePanelComposite.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());

        this.createInfoPanel(messagePanelComposite);

        // add the main body with the toolbar and the group by table
        Composite body = new Composite(this.contentComposite, SWT.BORDER);
        body.setLayout(GridLayoutBuilder.create()
                .margins(0, 0)
                .spacing(0, 0)
                .extendedMargins(0, 0, 0, 0)
                .build());
        body.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .build());
        this.createToolbar(body);
        SwtUtils.applyDefaults(body);
        this.createGroupByTable(body);

        // add a tab group to toggle visibility of results or explain plan for the selected group by row
        Composite tabGroup = new Composite(this.contentComposite, 0);
        tabGroup.setLayout(GridLayoutBuilder.create()
                .numColumns(2)
                .equalWidth(true)
                .margins(0, 0)
                .spacing(8, 0)
                .extendedMargins(0, 0, 0, 8)
                .build());
        tabGroup.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .build());

        // btn to toggle results stack
        this.createResultsToggle(tabGroup);
        this.createExplainToggle(tabGroup);
    }

    /**
     * Stack with the results table and a placeholder; the stored consumer switches between them
     * when a group-by row is selected or cleared.
     */
    private void createResultsToggle(Composite parent) {
        StackLayout stack = new StackLayout();
        stack.marginHeight = 0;
        stack.marginWidth = 0;

        Composite stackComposite = new Composite(parent, 0);
        stackComposite.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .build());
        stackComposite.setLayout(stack);

        // add main content is the first control
        Composite content = this.createResultsTable(stackComposite);
        // add the placeholder as the second control - topmost control to start with
        Composite placeholder = this.createSelectResultPlaceholder(stackComposite);
        stack.topControl = placeholder;

        // Captures this local stack and its two children, so later calls only flip the top
        // control.
        this.resultsVisibility =  aBoolean -> {
            stack.topControl = aBoolean ? content : placeholder;
            content.layout(true, true);
        };
        // Starts on the placeholder until a row is selected.
        this.resultsVisibility.accept(false);
    }

    private void createExplainToggle(Composite parent) {
        StackLayout stack = new StackLayout();
        stack.marginHeight = 0;
        stack.marginWidth = 0;

        Composite stackComposite = new Composite(parent, 0);
        stackComposite.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .build());
        stackComposite.setLayout(stack);

        // add main content is the first control
        Composite content = this.createExplainPanel(stackComposite);
        // add the placeholder as the second control - topmost control to start with
        Composite placeholder = this.createSelectResultPlaceholder(stackComposite);
        stack.topControl = placeholder;

        // Same switch as the results stack, but for the query code and explain plan folder.
        this.explainVisibility = b -> {
            stack.topControl = b ? content : placeholder;
            stackComposite.layout(true, true);
        };
        this.explainVisibility.accept(false);
    }

    /**
     * Bordered panel with an info icon and a prompt; each stack builds its own instance.
     */
    public Composite createSelectResultPlaceholder(Composite parent) {
        Composite composite = new Composite(parent, SWT.BORDER);
        composite.setLayout(GridLayoutBuilder.create()
                .build());
        composite.setLayoutData(GridDataBuilder.create()
                .align(4, 4)
                .grab(true, true)
                .build());

        Label iconLabel = new Label(composite, 0);
        iconLabel.setLayoutData(GridDataBuilder.create()
                .align(16777216, 16777224)
                .grab(true, true)
                .build());
        iconLabel.setImage(ImageRegistry.getImage(IconName.Info));

        Label selectTextLabel = new Label(composite, 0);
        selectTextLabel.setLayoutData(GridDataBuilder.create()
                .align(16777216, 1)
                .grab(true, true)
                .build());

        selectTextLabel.setText("Select a result from the table above to see data here.");
        return composite;
    }

    private void createInfoPanel(Composite parent) {
        messagePanel = new ProfilerInfoBar(parent, NotificationStyle.INFO);
        // Starts hidden; updateMessage and showUnsupportedServer show it when they have text.
        messagePanel.hideBar();
    }

    /**
     * Four-column toolbar row: label, profiler toggle, an info-icon toolbar with a tooltip, and
     * the group-by mode buttons pushed to the right.
     */
    private void createToolbar(Composite parent) {
        Composite toolbarComposite = new Composite(parent, 0);
        toolbarComposite.setLayout(GridLayoutBuilder.createTight()
                .margins(0, 0)
                .extendedMargins(8, 8, 5, 5)
                .numColumns(4)
                .build());
        toolbarComposite.setLayoutData(GridDataBuilder.createDefault()
                .align(4, 4)
                .grab(true, false)
                .build());

        Label profiler = new Label(toolbarComposite, 0);
        profiler.setText("Profiler");

        // profiler toggle on off
        profilerToggle = new ProfilerToggle(toolbarComposite, 0);
        // Shown off at first; updateControls later sets the real state and enabled flag, and
        // ProfilerToggleListener receives this tab.
        profilerToggle.setOn(false);
        profilerToggle.addToggleListener(new ProfilerToggleListener(this));

        // right icon
        ToolBar tb = (ToolBar) WidgetFactory2.TOOLBAR.create(toolbarComposite);
        tb.setLayoutData(
                GridDataBuilder.createDefault()
                        .align(16384, 16777216)
                        .grab(false, false)
                        .build()
        );
        SwtUtils.addInfoTooltip(tb, ProfilerMessage.QUERY_PROFILER_INFO_MESSAGE.getMessage(), 200);

        Composite groupByOptionsComposite = new Composite(toolbarComposite, 0);
        groupByOptionsComposite.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .align(16777224, 16777216)
                .build());
        groupByOptionsComposite.setLayout(GridLayoutBuilder.create()
                .numColumns(3)
                .build());

        Label groupbyLabel = new Label(groupByOptionsComposite, 0);
        groupbyLabel.setText("Group by:");
        exactQueryButton = new Button(groupByOptionsComposite, 16);
        exactQueryButton.setLayoutData(GridDataBuilder.create()
                .build());
        exactQueryButton.setText("Exact query");
        exactQueryButton.setSelection(true);
        // Exact query is the initial mode, so the flag is forced to false to agree with the
        // selected button.
        groupByQueryHash = false;
        exactQueryButton.addSelectionListener(new ModeOffSelectionListener(this));

        queryShapeButton = new Button(groupByOptionsComposite, 16);
        queryShapeButton.setLayoutData(GridDataBuilder.create()
                .build());
        queryShapeButton.setText("Query shape");
        queryShapeButton.setSelection(false);
        queryShapeButton.addSelectionListener(new QueryShapeSelectionListener(this));
    }

    /**
     * Records a failed attempt in analytics: enable true means switching profiling on failed,
     * false means switching it off failed.
     */
    final void logProfilerToggle(boolean enable, String messages) {
        if (enable) {
            Analytics.INSTANCE.logQueryProfilerOnFailed(messages);
        } else {
            Analytics.INSTANCE.logQueryProfilerOffFailed(messages);
        }
    }

    /**
     * The group-by table is built with the active connection of this moment; setConnection passes
     * later changes to it.
     */
    private void createGroupByTable(Composite parent) {
        Composite composite = new Composite(parent, 0);
        composite.setLayout(GridLayoutBuilder.create()
                .build());
        composite.setLayoutData(GridDataBuilder.create()
                .align(4, 4)
                .span(2, 1)
                .grab(true, true)
                .build());

        // Group by table
        this.groupByTable = new ProfilerControlsPanel(this, composite, this.activeConnection, ProfilerTable.GROUP_BY_TABLE);
    }

    /*
     * Create the Results table containing the group by matching grid.
     */
    private Composite createResultsTable(Composite parent) {
        Composite composite = new Composite(parent, SWT.BORDER);
        composite.setLayout(GridLayoutBuilder
                .create()
                .build());
        composite.setLayoutData(GridDataBuilder.create()
                .align(4, 4)
                .grab(true, true)
                .build());

        // Built with the connection of this moment; setConnection passes later changes to it.
        this.resultsTable = new GroupByPanel(this, composite, this.activeConnection, ProfilerTable.RESULTS_TABLE);
        return composite;
    }

    /*
     * The explain panel contains the Query Code and Explain plan panels.
     */
    private Composite createExplainPanel(Composite parent) {
        // Tab folder with the query code panel and the explain plan; its selection listener
        // receives this tab.
        ControlTabFolder tabFolder = new ControlTabFolder(parent, true);
        tabFolder.setLayoutData(GridDataBuilder.create()
                .align(4, 4)
                .grab(true, true)
                .build());

        tabFolder.addTab("Query Code", createQueryCodePanel(tabFolder));
        this.explainPlanPanel = new ExplainTab(tabFolder, ExplainMode.QUERY_PROFILER);
        tabFolder.addTab("Explain plan", this.explainPlanPanel);
        tabFolder.addSelectionListener(new ExplainTabListener(this));
        return tabFolder;
    }

    /**
     * The three init calls run in this order before showQuery; the first query shown is
     * groupByQuery, which is still null when connect builds the panel because only
     * retrieveGroupByDocuments assigns it.
     */
    private Composite createQueryCodePanel(Composite parent) {
        this.queryCodePanel = new QueryCodePanel(parent, 0, TabKind.QUERY_PROFILER);
        queryCodePanel.setLayout(
                GridLayoutBuilder.createTight()
                        .numColumns(1)
                        .equalWidth(false)
                        .spacing(0, 5)
                        .margins(8, 5)
                        .extendedMargins(0, 0, 0, 0)
                        .build());

        queryCodePanel.setLayoutData(GridDataBuilder.createDefault()
                .align(4, 4)
                .grab(true, true)
                .build());
        this.queryCodePanel.setEditorLayoutData(GridDataBuilder.createDefault()
                .align(4, 4)
                .grab(true, true)
                .build());

        this.queryCodePanel.initToolbar();
        this.queryCodePanel.initEditor();
        this.queryCodePanel.initActions();
        this.queryCodePanel.showQuery(this.groupByQuery);
        return this.queryCodePanel;
    }

    /**
     * Both tables' old columns are disposed before either is rebuilt; the group-by columns depend
     * on groupByQueryHash, so this must run after the mode changes.
     */
    private void rebuildColumns() {
        this.groupByTable.disposeTable();
        this.resultsTable.disposeTable();
        this.groupByTable.reset();
        this.groupByTable.buildColumns(ProfilerColumn.getGroupByTableColumns(groupByQueryHash));

        this.resultsTable.reset();
        this.resultsTable.buildColumns(ProfilerColumn.getResultsTableColumns());
    }

    /**
     * Loads everything for the active connection: collections with index 0 ("All collections"),
     * then the profiler status. Without an active connection only title and layout are updated, so
     * the spinner stays on top.
     */
    private void reloadTab() {
        this.updateTitle();
        if (null != this.activeConnection) {
            this.setLoadingMessage("Connecting to " + this.activeConnection.getDisplayName());
            this.loadCollections(0);
            this.refreshData(true);
        }
        this.layout(true, true);
        this.refreshTitle();
    }

    /**
     * Keeps tab and tables on the same connection and database; each table is updated only if it
     * has been built.
     */
    private void setConnection(OpenConnection connection, String database) {
        this.activeConnection = connection;
        this.database = database;

        if (null != this.groupByTable) {
            this.groupByTable.setConnectionManager(connection);
        }
        if (null != this.resultsTable) {
            this.resultsTable.setConnectionManager(connection);
        }
    }

    /**
     * Rebuilds the collection combo asynchronously from the active connection's collection list.
     * Index 0 is always "All collections" and collectionNames holds the remaining items in the
     * same order, so combo index i maps to collectionNames entry i - 1.
     */
    private void loadCollections(int selection) {
        if (null == this.activeConnection) {
            return;
        }
        SwtUtils.asyncExec(() -> {
            if (SwtUtils.isDisposed(this.collectionCombo)) {
                return;
            }

            // Replaces all previous items, so reloading never duplicates names.
            this.collectionCombo.setItems(new String[]{"All collections"});
            this.collectionNames.clear();
            try {
                // A failed listing is swallowed, leaving only "All collections" and an empty name
                // list.
                List<String> list = this.activeConnection.listCollectionsSync(this.database, true);
                if (CollectionUtils.isNotEmpty(list)) {
                    for (String col : list) {
                        // The profile collection is what every aggregation here reads, so it is
                        // never offered as a filter choice.
                        if (!"system.profile".equals(col)) {
                            this.collectionNames.add(col);
                            this.collectionCombo.add(col);
                        }
                    }
                }
            } catch (Exception e) {
            }
            // The index comes from the caller: 0 on a fresh load, the saved index on restore.
            this.collectionCombo.select(selection);
        });
    }

    /*
     * Query data to build the tab.
     * As data is retrieved in background from this method, implement this method with care
     * to not leave any widget disposed.
     */
    public void refreshData(boolean started) {
        // take over the connection and database selected in the connection panel
        if (!SwtUtils.isDisposed(this.connectionPanel) && null != this.connectionPanel.getLiveConnection() && null != this.connectionPanel.getDatabase()) {
            // Applied only when the panel is alive and has both a live connection and a database;
            // otherwise the current fields stay.
            this.setConnection(this.connectionPanel.getLiveConnection(), this.connectionPanel.getDatabase());
        }

        // Expects activeConnection to be set, as reloadTab checks. A sharded cluster switches to
        // the content view only to show the unsupported message and never starts the status tasks.
        if (this.activeConnection.isSharded()) {
            // sharded clusters are not supported
            this.showResults();
            this.showUnsupportedServer(ProfilerMessage.SHARDED_NOT_SUPPORTED);
            return;
        }

        // Both tasks receive this tab; the started flag goes only to ProfilerStatusTask.
        SwtUtils.asyncExec(() -> TaskRunner.startOperation(
                new ProfilerStatusLoadTask(this),
                null,
                new ProfilerStatusTask(this, started)));
    }

    /*
     * Updates message and color of message panel
     */
    final void updateMessage() {
        StyledString string = null;
        boolean displayToolsButton = false;

        // Picks one message by priority: configure without view, view-only with profiling on,
        // view-only with profiling off, no permission, profiling on with no group-by rows, then
        // any other known status. The first match wins; with no match the bar is hidden.
        if (ProfilerFlags.canConfigureOnly(this.permission)) {
            // Configure-only users cannot read results, so the filter controls and table buttons
            // are disabled.
            this.clearResults();

            string = ProfilerMessage.PERMISSION_TO_CONFIGURE_AND_NO_PERMISSION_TO_VIEW.getStyledFullMessage();
            displayToolsButton = true;
            this.messagePanel.setStatusModel(NotificationStyle.WARNING);
        } else if (ProfilerFlags.canViewOnly(this.permission)
                && null != this.profilingStatus
                && this.profilingStatus.isProfilingOn()) {
            string = ProfilerMessage.NO_PERMISSION_TO_TURN_OFF.getStyledFullMessage();
            displayToolsButton = true;
            this.messagePanel.setStatusModel(NotificationStyle.WARNING);
        } else if (ProfilerFlags.canViewOnly(this.permission)
                && null != this.profilingStatus
                && !this.profilingStatus.isProfilingOn()) {
            string = ProfilerMessage.NO_PERMISSION_TO_TURN_ON.getStyledFullMessage();
            displayToolsButton = true;
            this.messagePanel.setStatusModel(NotificationStyle.WARNING);
        } else if (ProfilerFlags.hasNoPermission(this.permission)) {
            string = ProfilerMessage.NO_PERMISSION.getStyledFullMessage();
            displayToolsButton = true;
            this.messagePanel.setStatusModel(NotificationStyle.WARNING);
            this.clearResults();
        } else if (null != this.profilingStatus
                && this.profilingStatus.isProfilingOn()
                && !this.groupByTable.hasGroupsFlag()) {
            // The short message is used as a format string with the duration filter's message as
            // argument, the long message follows after a space, and the ranges from
            // ProfilerQueries.highlightRanges are styled on the result. With the combo disposed
            // the text stays null and the bar is hidden.
            if (!SwtUtils.isDisposed(this.resultsCombo)) {
                String durationFilterMessage = DurationFilters.getDurationFilter(this.resultsCombo.getText())
                        .getMessage();
                ProfilerMessage noSlowQueryMessage = ProfilerMessage.ON_READ_AND_WRITE_NO_SLOW_QUERY_MATCHING_WITH_TIMEFRAME;
                String msg = String.format(noSlowQueryMessage.getShortMessage(), durationFilterMessage);
                string = new StyledString();
                string.append(msg)
                        .append(" ");
                string.append(noSlowQueryMessage.getMessage());
                CaretUtil.applyStyleRanges(string, ProfilerQueries.highlightRanges(msg));
            }
            this.messagePanel.setStatusModel(NotificationStyle.INFO);
        } else if (null != this.profilingStatus) {
            // Every other known status, whether profiling is off or on with group-by rows, gets
            // the service's status message and the tools button.
            string = this.connectionManager.getStatusMessage(profilingStatus);

            displayToolsButton = true;
            this.messagePanel.setStatusModel(NotificationStyle.WARNING);
        }
        // The tools-button flag is applied only when there is a message to show.
        if (null != string) {
            this.messagePanel.setToolBarVisible(displayToolsButton);
            this.messagePanel.setMessage(string);
            this.messagePanel.showBar();
        } else {
            this.messagePanel.hideBar();
        }
        // Relaid because showing or hiding the bar changes the height left for the tables.
        this.contentComposite.layout(true, true);
    }

    /*
     * Clears results for error cases
     */
    private void clearResults() {
        // Disables filters and table buttons but keeps a refresh button on the group-by table so
        // the user can retry.
        this.setControlsEnabled(false);

        // show the toolbar when clearing results
        if (null != this.groupByTable) {
            this.groupByTable.showRefreshButton();
        }
    }

    /*
     * Shows message for unsupported server
     */
    private void showUnsupportedServer(ProfilerMessage message) {
        // Logs the event, then shows an error-styled message without tools button; the filters and
        // the profiler toggle are both disabled.
        Analytics.INSTANCE.logQueryProfilerUnsupportedServer();

        StyledString string = message.getStyledFullMessage();
        messagePanel.setStatusModel(NotificationStyle.ERROR);
        this.setControlsEnabled(false);
        this.profilerToggle.setEnabled(false);

        if (null != string) {
            this.messagePanel.setToolBarVisible(false);
            this.messagePanel.setMessage(string);
            this.messagePanel.showBar();
        }
        this.contentComposite.layout(true, true);
    }

    /*
     * Updates Profiler controls enable/disable status
     */
    final void updateControls() {
        // set the toggle-switch state
        if (null != this.profilingStatus) {
            // The toggle reflects profilingStatus when known and shows off otherwise.
            this.profilerToggle.setOn(profilingStatus.isProfilingOn());
        } else {
            this.profilerToggle.setOn(false);
        }

        // action
        if (ProfilerFlags.canViewAndConfigure(this.permission)) {
            // Only permissions that allow configuring enable the toggle; if none of the four
            // predicates matches, the enabled state is left as it was.
            this.profilerToggle.setEnabled(true);
        } else if (ProfilerFlags.canConfigureOnly(this.permission)) {
            this.profilerToggle.setEnabled(true);
        } else if (ProfilerFlags.canViewOnly(this.permission)) {
            this.profilerToggle.setEnabled(false);
        } else if (ProfilerFlags.hasNoPermission(this.permission)) {
            this.profilerToggle.setEnabled(false);
        }
        this.profilerToggle.redraw();
    }

    /*
     * Show 'Select a result' message if no row is selected and fire the query to retrieve the results
     */
    final void onDocumentSelected(RootNode selected) {
        // A null selection hides both lower panels behind their placeholders and a row shows them;
        // message and controls are refreshed, then the matching results are loaded or the results
        // table reset.
        if (null == selected) {
            this.resultsVisibility.accept(false);
            this.explainVisibility.accept(false);
        } else {
            this.resultsVisibility.accept(true);
            this.explainVisibility.accept(true);
        }
        this.updateMessage();
        this.updateControls();
        this.retrieveResults(selected);
    }

    /**
     * Shows the group-by columns of the grouping mode just chosen; the rows come with the reload
     * the mode buttons start.
     */
    final void updateView() {
        this.rebuildColumns();
        this.contentComposite.layout(true, true);
    }

    /**
     * The group-by rows are loaded again, so the results, query code and plan of the former row
     * selection are cleared until a row is selected.
     */
    final void refreshResults() {
        // Order: panels hidden and results reset first, then the query code cleared and an empty
        // explain plan shown.
        this.onDocumentSelected(null);
        this.onDocumentChanged(null);
    }

    /*
     * Update query plan and query code based on the selection
     */
    public void onDocumentChanged(RootNode selected) {
        // Null clears the query code; for a row, a null results query leaves the previously shown
        // code. The explain plan is updated in both cases.
        if (null == selected) {
            this.updateQueryCode((CursorQuery) null);
        } else {
            CursorQuery resultsQuery = ProfilerQueries.resultsQuery(this.activeConnection, this.database, selected);
            if (null != resultsQuery) {
                this.updateQueryCode(resultsQuery);
            }
        }
        this.updateExplainPlan(selected);
    }

    /*
     * Retrieve group by table values
     */
    public void retrieveGroupByDocuments() {
        // Aggregation on system.profile: collection and duration filters first, then the
        // version-dependent group stages; in query-shape mode groupByStages receives
        // queryHashGroup(), otherwise exactQueryGroup().
        try {
            // build the group by query
            List<Document> aggregationPipeline = new ArrayList<>();
            aggregationPipeline.addAll(this.buildGroupByPipeline());
            aggregationPipeline.addAll(ProfilerQueries.groupByStages(this.activeConnection.getServerVersion(), this.groupByQueryHash ? ProfilerQueries.queryHashGroup() : ProfilerQueries.exactQueryGroup()));

            // Built with default aggregation options and also kept in groupByQuery.
            this.groupByQuery = AggregateQuery.create(this.database, "system.profile", aggregationPipeline, AggregationOptions.builder()
                    .build());

            // log the aggregation pipeline
            if (CollectionUtils.isNotEmpty(aggregationPipeline)) {
                Logger.debug("Group by table query : [" + StringUtils.join(aggregationPipeline.stream()
                        .map(document -> document.toJson())
                        .toList(), ",") + "]");
            }

            this.groupByTable.reset();
            this.groupByTable.setQuery(this.groupByQuery);
            // Loads the first page, offset 0, with the table's own page size.
            this.groupByTable.startLoad(this.groupByTable.getPageSize(), 0);
        } catch (Exception ex) {
            Logger.error("Query profiler failed to retrieve documents : ", ex);
            if (!SwtUtils.isDisposed(this.getShell())) {
                DialogUtils.showError(this.getShell(), "Retrieve Documents", "Couldn't retrieve documents" + ex.getMessage());
            }
            // On failure the filter controls and table buttons are re-enabled so the user can
            // change filters and try again.
            this.setControlsEnabled(true);
        }
    }

    /*
     * Called on row selection to retrieve results
     */
    private void retrieveResults(RootNode selected) {
        if (!AppInfo.checkFeature(this.getShell(), Feature.QUERY_PROFILER)) {
            return;
        }
        if (null != this.activeConnection && null != selected) {
            // The namespace comes from the row's ns child; the row is expected to carry one.
            String ns = (String) selected.findChild("ns")
                    .getValue();

            List<Document> aggregationPipeline = new ArrayList<>();

            // Stage order: interval filter for the namespace, the duration filter, the mode's
            // match stages, then the projection. Each filter is added only when ProfilerQueries
            // returns one.
            Document intervalsFilter = ProfilerQueries.intervalsFilter(ns);
            if (null != intervalsFilter) {
                aggregationPipeline.add(intervalsFilter);
            }
            // add the duration filter built for the group by query, or build it from the current selection
            if (null != this.selectedCollectionFilter) {
                aggregationPipeline.add(this.selectedCollectionFilter);
            } else {
                Document durationFilter = ProfilerQueries.durationFilter(this.resultsCombo.getText());
                if (null != durationFilter) {
                    aggregationPipeline.add(durationFilter);
                }
            }

            // Matching follows the same mode as the group-by table, so results belong to the
            // selected group.
            if (this.groupByQueryHash) {
                aggregationPipeline.addAll(ProfilerQueries.queryHashMatch(this.activeConnection.getServerVersion(), selected));
            } else {
                List queryMatchPipelines = ProfilerQueries.exactQueryMatch(this.activeConnection.getServerVersion(), selected);
                // When no exact-query match can be built the method returns without loading,
                // leaving the results table as it was.
                if (null == queryMatchPipelines) {
                    return;
                }
                aggregationPipeline.addAll(queryMatchPipelines);
            }

            // add the projection
            aggregationPipeline.add(ProfilerQueries.resultsProjection());

            // Query
            AggregateQuery agq = AggregateQuery.create(this.database, "system.profile", aggregationPipeline, AggregationOptions
                    .builder()
                    .build());

            // log the aggregation pipeline
            if (CollectionUtils.isNotEmpty(aggregationPipeline)) {
                Logger.debug("Results table query : [" + StringUtils.join(aggregationPipeline.stream()
                        .map(document -> document.toJson())
                        .toList(), ",") + "]");
            }

            this.resultsTable.setQuery(agq);
            // Passes 1000 where the group-by load passes the table's page size, starting at offset
            // 0.
            this.resultsTable.startLoad(1000, 0);
            return;
        } else {
            // No connection or no row: the results table is emptied.
            this.resultsTable.reset();
        }
    }

    /*
     * Update query plan panel based on the selected group by table row
     */
    private void updateQueryCode(CursorQuery resultsQuery) {
        if (SwtUtils.isDisposed(this.queryCodePanel)) {
            return;
        }
        // A null query clears the panel; code and actions are then refreshed from whatever query
        // is shown.
        this.queryCodePanel.showQuery(resultsQuery);
        this.queryCodePanel.updateCode();
        this.queryCodePanel.updateActions();
        this.queryCodePanel.layout(true, true);
    }

    /*
     * Update explain result panel based on the selected group by table row
     */
    private void updateExplainPlan(RootNode selected) {
        // Three cases follow: no row gives an empty plan with the summary hidden; a row without
        // execStats, or with an empty one, gives a plan flagged unavailableQueryPlan with a
        // warning; otherwise the plan is built from the row with a summary stamped with its ts.
        if (SwtUtils.isDisposed(this.explainPlanPanel)
                || null == this.activeConnection) {
            return;
        }

        ExplainResult explainResult;
        // show the user that there is no query plan in this case
        if (null == selected) {
            explainResult = ExplainResult.fromResponse(new Document(), this.activeConnection.getConfig());
            this.explainPlanPanel.showExplain(explainResult);
            this.explainPlanPanel.showSummary("No data available to show the explain plan.", NotificationStyle.WARNING.getBackgroundColor());
            // The summary set just above is hidden at once, so only the empty plan remains
            // visible.
            this.explainPlanPanel.hideSummary();
            return;
        }

        if (null == selected.findChild("execStats")
                || selected.findChild("execStats").getChildCount() == 0) {
            // show the user that there is no query plan in this case
            explainResult = ExplainResult.fromResponse(new Document().append("unavailableQueryPlan", true), this.activeConnection.getConfig());
            this.explainPlanPanel.showExplain(explainResult);
            this.explainPlanPanel.showSummary("The query plan is not available for this query.", NotificationStyle.WARNING.getBackgroundColor());
        } else {
            explainResult = ExplainResult.fromResponse(ProfilerQueries.explainDocument(this.database, selected), this.activeConnection.getConfig());
            this.explainPlanPanel.showExplain(explainResult);

            // ts is formatted with DateFormats.DATE_TIME; the row must hold a ts child here.
            String date = DateFormats.DATE_TIME.format(selected.findChild("ts")
                    .getValue());
            this.explainPlanPanel
                    .showSummary("Query plan and execution statistics when the query ran at " + date, NotificationStyle.INFO.getBackgroundColor());
        }
    }

    /*
     * Reset the tables
     */
    final void resetResults() {
        // Empties both tables and switches to the content view, which rebuilds columns; the toggle
        // is then disabled before updateControls re-enables it if permission allows.
        this.groupByTable.reset();
        this.resultsTable.reset();
        this.showResults();

        // reset the toggle-switch and disable it
        this.profilerToggle.setEnabled(false);
        this.updateControls();
    }

    /*
     * Enables/Disables all the configurable controls
     */
    final void setControlsEnabled(boolean enabled) {
        // Each widget is checked for disposal first, so this can run while the tab is being torn
        // down.
        if (!SwtUtils.isDisposed(this.exactQueryButton)) {
            this.exactQueryButton.setEnabled(enabled);
        }
        if (!SwtUtils.isDisposed(this.queryShapeButton)) {
            this.queryShapeButton.setEnabled(enabled);
        }
        if (!SwtUtils.isDisposed(this.collectionCombo)) {
            this.collectionCombo.setEnabled(enabled);
        }
        if (!SwtUtils.isDisposed(this.resultsCombo)) {
            this.resultsCombo.setEnabled(enabled);
        }
        // Enabling lets each table decide its own button states; disabling turns its controls off
        // outright.
        if (null != this.groupByTable && enabled) {
            this.groupByTable.updateButtons();
        } else if (null != this.groupByTable) {
            this.groupByTable.disableControls();
        }

        if (null != this.resultsTable && enabled) {
            this.resultsTable.updateButtons();
        }else if (null != this.resultsTable){
            this.resultsTable.disableControls();
        }
    }

    /**
     * Shows the contentComposite instead of the loadingPanel and rebuilds the table columns
     */
    final void showResults() {
        // Stops the spinner, brings the content to the top and rebuilds columns so they match the
        // current mode.
        this.spinner.stop();

        this.stack.topControl = this.contentComposite;
        this.container.layout();
        this.rebuildColumns();
    }

    /*
     * Shows the loadingPanel without the contentComposite
     */
    private void showLoading() {
        // Restarts the spinner and brings the loading panel back to the top; the content keeps its
        // widgets.
        this.spinner.startAnimation();
        this.stack.topControl = this.loadingPanel;
        this.container.layout();
    }

    /*
     * Creates the query to run aggregation on the profiler results collection
     */
    private List<Document> buildGroupByPipeline() {
        // Returns the filter stages only; retrieveGroupByDocuments appends the grouping. The
        // collection name stays empty for "All collections" or a disposed combo.
        List<Document> aggregationPipeline = new ArrayList<>();

        // if possible, build the filter for the selected collection (entry 0 is "All collections")
        String collection = "";
        if (!SwtUtils.isDisposed(this.collectionCombo) && this.collectionCombo.getSelectionIndex() > 0) {
            collection = this.collectionCombo.getItem(this.collectionCombo.getSelectionIndex());
        }
        // collectionNames is passed with the chosen name and the database; a null result adds no
        // stage.
        Document collectionFilter = ProfilerQueries.collectionFilter(this.collectionNames, this.database, collection);
        if (null != collectionFilter) {
            aggregationPipeline.add(collectionFilter);
        }

        // apply the selected slowms filter
        this.selectedCollectionFilter = ProfilerQueries.durationFilter(this.resultsCombo.getText());
        if (null != this.selectedCollectionFilter) {
            aggregationPipeline.add(this.selectedCollectionFilter);
        }

        return aggregationPipeline;
    }

    private void scheduleRefresh() {
        // Refreshes at once; nothing is queued.
        this.refresh();
    }

    @Override
    public void schemaScanDone(RootNode node, boolean successful) {
        // schema scans are not relevant for the profiler
    }

    @Override
    public void refresh() {
        // Ignored until the tab reports ready, such as while a restore is pending.
        if (!this.isReady()) {
            return;
        }
        Refreshable.super.refresh();
        // Points the application selection at the root-tree connection's id (null if there is
        // none) and the database.
        AppWindow
                .getInstance()
                .updateSelection((null == this.getConnection() ? null : this.getConnection().getId()), this.database);
    }

    @Override
    public String getCollectionName() {
        // Returns the database name, as the tab has no collection of its own.
        return this.database;
    }

    @Override
    public OpenConnection getConnection() {
        // Returns the root-tree connection, not the active member connection.
        return this.connection;
    }

    /**
     * Written keys must match the restore constructor. Combo indices are -1 when nothing is
     * selected. A restored tab not connected yet, or whose connection could not be restored, has
     * no widgets and keeps the state it was restored from.
     */
    @Override
    public TabState saveState() {
        // A null connection means connect has not run, so there are no widgets to read; the
        // restored state, null for a tab never restored, is returned as is.
        if (this.connection == null) {
            return this.restoredState;
        }
        // A tab on database sales in query-shape mode with the third duration item and "All
        // collections" writes database=sales, isGroupByQueryHash=true, resultsForCombo=2,
        // collectionCombo=0.
        AsyncChartLoader state = new AsyncChartLoader();
        this.saveConnectionInfo(state);

        state.put("database", this.database);
        state.put("isGroupByQueryHash", this.groupByQueryHash);
        state.put("resultsForCombo", this.resultsCombo.getSelectionIndex());
        state.put("collectionCombo", this.collectionCombo.getSelectionIndex());
        this.saveConnectionPanel(state);
        return state;
    }

    protected void saveConnectionInfo(TabState state) {
        // Uses the root-tree connection, not the member chosen in the panel; its id is stored as a
        // string.
        OpenConnection connection = this.connection;
        state.put("connectionId", connection
                .getId()
                .toString());
        // The server version is stored as its components.
        state.put("serverVersion", connection.getServerVersion().toComponents());
    }

    private void saveConnectionPanel(AsyncChartLoader state) {
        // The panel writes its own entries into the same state.
        state.putConnectionPanel(this.connectionPanel);
    }
}
