/*
 * Shows the indexes of one collection in a sortable tree, with a toolbar and a right-click menu to
 * add, edit, drop, hide, view, copy and paste indexes. A tab is built either from a live
 * connection through create(), or from a saved TabState; in the second case the connection is
 * restored later and initialize() finishes the setup. refreshIndexes loads the index list from
 * IndexService, gives it to the TreeViewer, reselects an index by name and updates the toolbar and
 * the status bar summary. Create, drop and hide run through TaskRunner with task objects that
 * receive this tab. Schema scan results arrive through schemaScanDone and feed IndexDialog, and
 * the tab listens on IndexEventDispatcher for copy and time-series events until it is disposed.
 */
package t3.eldanex.gui.index;

import t3.utils.state.TabState;
import t3.eldanex.gui.tabs.IndexPropertiesTabType;
import com.mongodb.client.model.IndexOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionNodeType;
import app.eldanex.gui.DataSelectors;
import t3.eldanex.gui.index2.IndexEditState;
import t3.eldanex.gui.index.model.IndexContentProvider;
import t3.eldanex.gui.index.model.IndexInfo;
import t3.eldanex.gui.index.model.IndexSaveRequest;
import t3.eldanex.gui.index.model.IndexProgressListener;
import t3.eldanex.gui.index.rules.IndexRules;
import app.utils.AppCommand;
import app.utils.AppInfo;
import app.utils.TabCloser;
import app.utils.CollationParseException;
import app.utils.DocumentUtils;
import app.utils.Feature;
import app.utils.Platform;
import app.utils.Refreshable;
import t3.utils.analytics.Analytics;
import app.utils.connman.OpenConnection;
import t3.utils.connman.version.MongoServerVersion;
import t3.utils.stream.CommandBuilder;
import t3.utils.stream.scan.MongoSchemaScanner;
import t3.utils.tasks2.TaskRunner;
import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.utils.document.RootNode;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.nodes.CollectionNode;
import t3.utils.preferences.AppPreferences;
import t3.utils.schema.SchemaScanCallback;
import t3.utils.schema.SchemaScanner;
import t3.utils.state.SavedState;
import t3.utils.state.TabContext;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.state.Stateful;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.swt.TabColorProvider;
import t3.utils.widgets.tabfolder.ConnectionTab;
import t3.utils.aq.tabfolder.ContainerTabFolder;

public final class IndexManagerTab extends ConnectionTab implements SchemaScanCallback, Stateful, Refreshable, TabColorProvider {

    /**
     * Static, so it is shared by every tab of this class; showContextMenu disposes any earlier
     * menu before it builds a new one.
     */
    private static Menu contextMenu;

    /**
     * schemaScanDone adds this label as an extra field node to every scanned schema, so the index
     * dialog can offer it next to the real fields.
     */
    public static final String ALL_FIELDS_LABEL = "$** (all fields)";
    /**
     * Passed as the last argument of schemaScanner.scan, separately from the sample size that
     * scanSchema reads from the connection or the preferences.
     */
    public static final int SAMPLE_SIZE = 100;

    final AppWindow appWindow = AppWindow.getInstance();

    final ContainerTabFolder parentTab;
    /**
     * Not final, because it is null while a saved tab is being restored; the restore callback or
     * reconnect() sets it, and most methods check it for null.
     */
    OpenConnection connection;

    final String database;
    final String collection;
    /**
     * The index the tab was opened for; it picks the tab colour, is selected by create(), and
     * saveState stores it as the fallback selected index.
     */
    private final String originalIndexName;

    /**
     * The index that the toolbar and menu actions work on; updateSelectionFromEvent sets it, and
     * refreshIndexes sets it when a listed name matches.
     */
    IndexInfo selectedIndex;

    /**
     * Header selector above the toolbar; on restore it gets the connection later, and fillState
     * saves it as a child state.
     */
    private final DataSelectors indexList;

    /**
     * Set by updateHiddenSupport; updateButtonStates enables the hide button and its help item
     * only when this is true.
     */
    boolean hiddenIndexesSupported;

    // Tool items
    private ToolItem refreshItem;
    private ToolItem addItem;
    private ToolItem dropItem;
    private ToolItem editItem;
    private ToolItem detailsItem;
    private ToolItem hideItem;
    private ToolItem hideHelpItem;

    /**
     * Created only when the COPY_INDEX feature is visible, otherwise they stay null, so the code
     * checks them with SwtUtils.isDisposed before use.
     */
    ToolItem copyItem;
    ToolItem pasteItem;

    /**
     * Starts as an empty RootNode and is replaced on the UI thread by schemaScanDone; dialogs open
     * only once schemaScanner reports it is ready.
     */
    private RootNode schema = new RootNode();
    private final SchemaScanner schemaScanner = new MongoSchemaScanner();

    /**
     * Only read in buildIndex, which cancels it once a build finishes.
     */
    Timer buildTimer;

    // Data tree
    Tree indexTree;
    TreeViewer indexViewer;
    private final TreeColumnLayout columnLayout = new TreeColumnLayout();

    // We keep the expanded elements so that we can expand only elements that
    // previously were and not those that were manually collapsed before
    // a refresh.
    private List expandedElements = new ArrayList<>();

    /**
     * Kept in a field so that dispose() can remove the same listener instance it registered.
     */
    private final Consumer eventListener = (Consumer<IndexEventType>) this::onEvent;

    final IndexService indexService = new IndexService();

    IndexProgressPanel statusBar;

    // Whether the collection is a time series collection
    private boolean isTimeSeries = false;

    /**
     * Runs initState() only after the constructor has fully built the tab.
     */
    public static IndexManagerTab create(final Composite parent, final OpenConnection connection, final String database,
                                         final String collection, final String originalIndexName) {

        IndexManagerTab tab = new IndexManagerTab(parent, connection, database, collection, originalIndexName);
        tab.initState();
        tab.refreshIndexes(originalIndexName);
        return tab;
    }

    private boolean restored = false;
    private List savedExpandedElements = new ArrayList<>();
    private String savedSelectedIndex;

    /**
     * Restores a tab from saved state: the widgets are built right away without a connection, and
     * the connection is only attached once the asynchronous restore has finished.
     */
    public IndexManagerTab(final TabState state, final TabContext context) {

        // With a null connection the delegated constructor skips the time-series lookup, leaves
        // hidden-index support off and cannot load indexes yet.
        this(context.get("parent"), null, state.get("database"), state.get("collection"), state.get("originalIndexName"));
        prepareRestore();
        savedExpandedElements = state.get("expandedElements");
        savedSelectedIndex = state.get("selectedIndex");
        // Needed because the constructor only looks up the time-series flag when it has a
        // connection.
        isTimeSeries = state.get("isTimeSeriesCollection");
        this.restored = true;

        // Once the restore completes, the parent is redrawn, and when the tab is ready the
        // connection is rebuilt from the state, handed to the selector and the remaining setup
        // runs.
        restoreAsync(state, unused -> {

            getParent().redraw();

            runWhenReady(() -> {
                connection = restoreConnection(state);
                indexList.setConnection(connection);
                initialize();
            });
        });
    }

    /**
     * Finish the tab initialization when the tab is restored
     * from persistent storage.
     */
    public void initialize() {

        // Must be recomputed here because at construction time there was no connection and support
        // was set to false.
        updateHiddenSupport();
        // Selects the index name that was saved with the tab.
        refreshIndexes(savedSelectedIndex);

        // Scans again now that a connection exists; the constructor's scan ran with a null
        // connection and the preference sample size.
        scanSchema(database, collection);

        // Runs after refreshIndexes so that the saved names are applied to the freshly loaded
        // IndexInfo objects.
        if (CollectionUtils.isNotEmpty(savedExpandedElements)) {
            expandedElements = savedExpandedElements;
            restoreExpandedElements(((IndexInfo[]) indexViewer.getTree().getData()));
        }

        // Reflects whatever the shared index clipboard currently holds.
        updatePasteButton();
    }

    public IndexManagerTab(final Composite parent, final OpenConnection connection, final String database,
                           final String collection, final String originalIndexName) {
        super(parent, SWT.NONE, connection);

        // The parent must be a ContainerTabFolder; its shell is used for the drop confirmation
        // dialog.
        this.parentTab = (ContainerTabFolder) parent;
        this.connection = connection;
        this.database = database;
        this.collection = collection;

        setLayout(GridLayoutBuilder.create().build());

        Composite leftArea = new Composite(this, SWT.NONE);
        leftArea.setLayout(GridLayoutBuilder.create().margins(8, 8, 5, 5).build());
        leftArea.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        // Selector bound to this database and collection, with "Indexes" as its label.
        indexList = DataSelectors.create(leftArea, connection, database, collection, CollectionNodeType.COLLECTION, Optional.of("Indexes"));
        indexList.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        SwtUtils.trackDisposal(this);

        // Runs before createContents so the flag is set before any button state is computed.
        updateHiddenSupport();

        this.originalIndexName = originalIndexName;

        // The scan can start before the tree exists, because its result only replaces the schema
        // field.
        scanSchema(database, collection);
        createContents(this);

        if (null != connection) {
            isTimeSeries = indexService.isTimeSeries(connection, database, collection);
        }

        // Registers for index events from every tab; dispose() removes the listener.
        IndexEventDispatcher.getInstance().addListener(eventListener);

        // The clipboard belongs to the app window, so an index copied in another tab can already
        // enable Paste here.
        updatePasteButton();
    }

    private void onEvent(final IndexEventType event) {

        // Any tab's copy dispatches INDEX_COPIED, so each open tab with a connection updates its
        // Paste button.
        if (IndexEventType.INDEX_COPIED.equals(event) && null != connection && null != database && null != collection) {
            updatePasteButton();
        }

        // buildIndex dispatches this event for time-series collections, so every open index tab
        // reloads and keeps its current selection.
        if (IndexEventType.TIMESERIES_INDEX_MODIFIED.equals(event) && null != connection && null != database && null != collection) {
            refreshIndexes(null != selectedIndex ? selectedIndex.getName() : null);
        }
    }

    /**
     * pasteItem exists only when the copy feature is shown (locked or not). It is enabled once the
     * clipboard holds a non-empty selection.
     */
    final void updatePasteButton() {

        if (!SwtUtils.isDisposed(pasteItem)) {

            boolean enabled = false;

            if (null != appWindow.getIndexClipboard().getSourceSelection() &&
                    CollectionUtils.isNotEmpty(appWindow.getIndexClipboard().getSourceSelection().getItems())) {

                if (CollectionUtils.isNotEmpty(appWindow.getIndexClipboard().getSourceSelection().getItems())) {
                    enabled = true;
                }

                // This point is reached only when the clipboard selection has items, so enabled is
                // always true here.
                pasteItem.setEnabled(enabled);

            }
        }
    }

    /**
     * Checks whether the server supports hidden indexes (MongoDB 4.4 and later).
     */
    private void updateHiddenSupport() {
        // Without a connection the version cannot be checked, so support stays off until
        // initialize() runs again.
        if (null != connection) {
            hiddenIndexesSupported = connection.supportsVersion(MongoServerVersion.ofMajorMinor(4, 4));
        } else {
            hiddenIndexesSupported = false;
        }
    }

    private void createContents(Composite parent) {

        createToolBar(parent);

        Composite area = new Composite(parent, SWT.NONE);
        area.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        area.setLayout(GridLayoutBuilder.create().margins(8, 8, 0, 8).build());

        // createTree reads these names by position 0 to 4, so their order has to match the columns
        // it builds.
        List<String> columnNames = Arrays.asList("Name", "Type", "Properties", "Size", "Usage");
        createTree(area, columnNames);

        // Created after the tree; refreshIndexes and the actions write their summary and status
        // messages to it.
        statusBar = new IndexProgressPanel(area);
    }

    @Override
    public String getCollectionName() {
        // Returns the database name; getColor and refresh pass it as the first argument together
        // with getDefaultTitle, which returns the collection.
        return database;
    }

    @Override
    public String getDefaultTitle() {
        return collection;
    }

    @Override
    public Color getColor() {

        // While a saved tab is still waiting for its connection, it has no colour.
        if (getConnection() == null) {
            return null;
        }

        // Decides which folder key is used in the colour path.
        String collectionsFolder = (OpenConnection.isSystemCollection(getCollectionName(), getDefaultTitle()) ?
                "$System" :
                "$Collections");

        // The colour path ends at "Indexes", or goes one level deeper when the tab was opened for
        // a particular index; for example, database "shop", collection "orders" and index "a_1"
        // give getColor("shop", "$Collections", "orders", "Indexes", "a_1").
        if (StringUtils.isBlank(originalIndexName)) {
            return getConnection().getColorScheme()
                    .getColor(database, collectionsFolder, collection, "Indexes");
        } else {
            return getConnection().getColorScheme()
                    .getColor(database, collectionsFolder, collection, "Indexes", originalIndexName);
        }
    }

    private void createToolBar(final Composite parent) {

        Composite toolbarArea = new Composite(parent, SWT.NONE);
        toolbarArea.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        toolbarArea.setLayout(GridLayoutBuilder.create().spacing(8, 5).build());

        final ToolBar toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(toolbarArea);
        toolBar.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        refreshItem = new ToolItem(toolBar, SWT.PUSH);
        refreshItem.setImage(ImageRegistry.get(IconName.Refresh));
        ShortcutBinder.bindTooltip(refreshItem, "Refresh", CommandId.INDEX_REFRESH, "");
        refreshItem.addSelectionListener(new RefreshIndexesListener(this));

        new ToolItem(toolBar, SWT.SEPARATOR | SWT.VERTICAL);

        addItem = new ToolItem(toolBar, SWT.PUSH);
        addItem.setImage(ImageRegistry.get(IconName.Add));
        addItem.setText("Add index");
        addItem.setToolTipText("Add a new index");
        addItem.addSelectionListener(new RefreshSelectionListener(this));

        dropItem = new ToolItem(toolBar, SWT.PUSH | SWT.NO_FOCUS);
        dropItem.setImage(ImageRegistry.get(IconName.Delete));
        dropItem.setText("Drop index");
        ShortcutBinder.bindTooltip(dropItem, "Drop the selected index", CommandId.INDEX_DROP, "");
        // Drop, Edit, Details and Hide start disabled; updateButtonStates enables them once
        // exactly one index is selected.
        dropItem.setEnabled(false);
        dropItem.addSelectionListener(new DropIndexSelectionAdapter(this));

        editItem = new ToolItem(toolBar, SWT.PUSH | SWT.NO_FOCUS);
        editItem.setImage(ImageRegistry.get(IconName.Edit));
        editItem.setText("Edit index");
        editItem.setEnabled(false);
        ShortcutBinder.bindTooltip(editItem, "Edit the selected index", CommandId.INDEX_EDIT, "");
        editItem.addSelectionListener(new EditIndexSelectionAdapter(this));

        detailsItem = new ToolItem(toolBar, SWT.PUSH | SWT.NO_FOCUS);
        detailsItem.setImage(ImageRegistry.get(IconName.ViewDetails));
        detailsItem.setText("View details");
        detailsItem.setEnabled(false);
        ShortcutBinder.bindTooltip(detailsItem, "View the selected index details", CommandId.INDEX_VIEW_DETAILS, "");
        detailsItem.addSelectionListener(new ViewDetailsSelectionAdapter(this));

        // A CHECK item, so updateButtonStates can make its pressed state show whether the selected
        // index is hidden.
        hideItem = new ToolItem(toolBar, SWT.CHECK);
        hideItem.setImage(ImageRegistry.get(IconName.HidePassword));
        hideItem.setText("Hide index");
        hideItem.setEnabled(false);
        hideItem.setToolTipText("Hide/Unhide the selected index");
        hideItem.addSelectionListener(new HideSelectionListener(this));

        hideHelpItem = SwtUtils
                .createHelpItem(toolBar,
                        "A hidden index is not visible to the query planner but it is kept updated.\n\n"
                                + "Good to evaluate the impact of dropping an index without actually dropping it. "
                                + "If the impact is negative, the index can be unhidden instead of having to recreate it."
                                + "\n\nThe support of hidden index is from MongoDB 4.4.", 300);

        hideHelpItem.setEnabled(false);

        // Copy and Paste are added only when the feature is visible; the handlers still call
        // AppInfo.checkFeature before they act.
        if (AppInfo.isFeatureVisible(Feature.COPY_INDEX)) {

            new ToolItem(toolBar, SWT.SEPARATOR | SWT.VERTICAL);

            copyItem = new ToolItem(toolBar, SWT.PUSH | SWT.NO_FOCUS);
            copyItem.setImage(ImageRegistry.get(IconName.Copy));
            copyItem.setText("Copy");
            ShortcutBinder.bindTooltip(copyItem, "Copy index", CommandId.INDEX_COPY, "");
            copyItem.addSelectionListener(new CopyIndexSelectionAdapter(this));

            pasteItem = new ToolItem(toolBar, SWT.PUSH | SWT.NO_FOCUS);
            pasteItem.setImage(ImageRegistry.get(IconName.Paste));
            pasteItem.setText("Paste");
            // Stays disabled until updatePasteButton finds items on the clipboard.
            pasteItem.setEnabled(false);
            ShortcutBinder.bindTooltip(pasteItem, "Paste index", CommandId.INDEX_PASTE, "");
            pasteItem.addSelectionListener(new PasteIndexSelectionAdapter(this));
        }
    }

    /**
     * Returns at once unless an index with the spec's name already exists. Otherwise it clears
     * stored failed-build data, builds through the collection node, refreshes the view and reloads
     * the connection's cached indexes.
     */
    private void buildIndex(final IndexInfo newIndexSpec, final IndexProgressListener progressListener, final String secondsLimit) {

        boolean indexExists = indexService.exists(connection, database, collection, newIndexSpec.getName());

        if (!indexExists) {
            return;
        }

        // Drop any previously persisted index build diagnostic data due to a failed previous build attempt
        IndexConfigStore.getInstance().deleteConfiguration(connection, database, collection);

        CollectionNode node = appWindow.getDataService().findCollection(connection, database, collection);

        // The build needs the collection node; if it cannot be found, no build is started.
        if (null != node) {
            indexService.buildIndex(node, newIndexSpec.getDefinition(), progressListener, secondsLimit);
        }

        // For time-series collections every index tab is told to reload through the dispatcher;
        // otherwise only this tab refreshes, selecting the new index name.
        if (null != node && node.isTimeSeries()) {
            IndexEventDispatcher.getInstance().dispatch(IndexEventType.TIMESERIES_INDEX_MODIFIED);
        } else {
            refreshIndexes(newIndexSpec.getName());
        }

        statusBar.showStatus("Index built successfully", IndexStatus.SUCCESS);

        if (null != buildTimer) {
            buildTimer.cancel();
        }

        // Updates the connection's index cache; errors from the reload are passed to
        // Logger::error.
        connection.reloadIndexes(database, collection, OpenConnection.isSystemCollection(database, collection), Logger::error);
    }

    /**
     * Reloads the indexes from the server, replaces the viewer input, keeps expanded rows, selects
     * indexNameToSelect if it is listed, and updates the buttons and the summary.
     */
    public void refreshIndexes(String indexNameToSelect) {

        if (isDisposed()) {
            return;
        }

        // Refresh stays disabled while loading, and every exit path turns it back on.
        refreshItem.setEnabled(false);

        if (null == connection || null == database || null == collection) {
            refreshItem.setEnabled(true);
            return;
        }

        // A null name means "keep the current selection", so the current index name is used
        // instead.
        if (null == indexNameToSelect && null != selectedIndex) {
            indexNameToSelect = selectedIndex.getName();
        }

        List<IndexInfo> indexes = indexService.listIndexes(connection, database, collection);

        // The tab may have been disposed while the list was loading, and a null list means nothing
        // can be shown.
        if (SwtUtils.isDisposed(indexTree) || indexViewer == null || indexes == null) {
            refreshItem.setEnabled(true);
            return;
        }

        // Sizes are summed as doubles; for example, indexes of 8192 and 4096 bytes give a total of
        // 12288.0.
        Number totalSize = 0;
        IndexInfo[] data = indexes.toArray(new IndexInfo[0]);

        // The order matters: expansion is read from the old input before setInput replaces it, and
        // then reapplied by name to the new IndexInfo objects.
        saveExpandedElements();
        indexViewer.setInput(data);
        restoreExpandedElements(data);

        // Only top-level rows are visited, so each row is one index for both the total and the
        // name match.
        for (TreeItem item : indexTree.getItems()) {

            IndexInfo indexSpec = (IndexInfo) item.getData();
            totalSize = totalSize.doubleValue() + indexSpec.getSize().doubleValue();

            if (indexSpec.getName().equals(indexNameToSelect)) {
                indexTree.setSelection(item);
                selectedIndex = indexSpec;
            }
        }

        updateButtonStates();

        // The summary shows the number of top-level rows and the summed size.
        statusBar.updateSummary(indexTree.getItems().length, totalSize);
        statusBar.showSummary();

        refreshItem.setEnabled(true);
    }

    /**
     * Saves the currently expanded elements for later usage when displaying the tree
     */
    final void saveExpandedElements() {

        // Names are stored instead of objects, because each refresh creates new IndexInfo
        // instances that restoreExpandedElements must match by name.
        expandedElements = new ArrayList<>();

        for (Object object : indexViewer.getExpandedElements()) {

            if (object instanceof IndexInfo) {
                IndexInfo spec = (IndexInfo) object;
                expandedElements.add(spec.getName());
            }
        }
    }

    /**
     * Redraws the index tree from its current input.
     */
    final void refreshView() {
        indexViewer.refresh();
    }

    private void restoreExpandedElements(final IndexInfo[] data) {

        // With nothing saved, the rows keep the default from setInput; the auto-expand level is 0,
        // so they stay collapsed.
        if (CollectionUtils.isEmpty(expandedElements)) {
            return;
        }

        // Collects the new objects whose names were expanded before; for example, a saved ["_id_",
        // "a_1"] expands only those two rows if they still exist.
        List expanded = new ArrayList<>();

        for (IndexInfo dataValue : data) {
            if (expandedElements.contains(dataValue.getName())) {
                expanded.add(dataValue);
            }
        }

        indexViewer.setExpandedElements(expanded.toArray());
        indexViewer.refresh();
    }

    public void reconnect() {

        // Only a restored tab that still lacks a connection takes the one from its base class and
        // runs the deferred setup; once connection is set, later calls do nothing.
        if (null == connection && restored) {
            connection = getConnection();
            initialize();
        }
    }

    public void onAddIndex() {

        // Turned off so a second click cannot open another dialog; each exit of the async block
        // turns it back on.
        addItem.setEnabled(false);

        Analytics.INSTANCE.logIndexAdd();

        SwtUtils.runAsync(() -> {

            statusBar.showSummary();

            IndexInfo newspec = new IndexInfo();
            boolean unsuccessfulIndex = false;
            IndexInfo unsuccessfulIndexSpec;

            // onIndexCreationError saves a spec here when a build fails, so the next Add can offer
            // to resume it.
            unsuccessfulIndexSpec = IndexConfigStore.getInstance().loadConfiguration(connection, database, collection);

            if (null != unsuccessfulIndexSpec) {

                String[] buttonLabels = new String[]{"Yes, continue", "No, create new index"};

                int selection = DialogUtils.showDialog(getShell(), "Unsuccessful index creation was detected",
                        "MongoDB did not create the last index you were working on. "
                                + "Do you want to continue working on that index?",
                        5, buttonLabels, 0);

                // A result of -1 is handled as dismissing the prompt: the stored spec is kept and
                // no index dialog opens.
                if (selection == -1) {
                    addItem.setEnabled(true);
                    return;
                }

                // Choice 0 reuses the failed spec and marks the request as a reuse; either choice
                // deletes the stored spec so it is not offered again.
                if (selection == 0) {
                    unsuccessfulIndex = true;
                    newspec = unsuccessfulIndexSpec;
                    IndexConfigStore.getInstance().deleteConfiguration(connection, database, collection);
                } else if (selection == 1) {
                    IndexConfigStore.getInstance().deleteConfiguration(connection, database, collection);
                }
            }

            // Nothing opens until the schema scan is ready, but the Add button is still re-enabled
            // below.
            if (schemaScanner.isReady()) {
                // Passes the empty string as the existing index name, where onEditIndex passes the
                // selected name; the dialog's result goes to onCreateIndex.
                new IndexDialog(getShell(), newspec, new IndexEditState(true, false, connection.getServerVersion(), schema,
                        StringUtils.EMPTY, unsuccessfulIndex), this::onCreateIndex, null).open();
            }

            addItem.setEnabled(true);
        });
    }

    public void onEditIndex() {

        // Disabled while the dialog is pending; the async block or a later updateButtonStates
        // turns it back on.
        editItem.setEnabled(false);

        // System indexes cannot be edited from here.
        if (IndexRules.isSystemIndex(selectedIndex)) {
            return;
        }

        if (null == selectedIndex) {
            return;
        }

        Analytics.INSTANCE.logIndexModify();

        statusBar.showSummary();

        SwtUtils.runAsync(() -> {
            if (schemaScanner.isReady()) {

                // Unlike Add, the edit dialog gets onToggleHidden, so the selected index can be
                // hidden or unhidden from inside it.
                new IndexDialog(getShell(), selectedIndex, new IndexEditState(false, false, connection.getServerVersion(),
                        schema, selectedIndex.getName(), false), this::onCreateIndex, this::onToggleHidden).open();
            }

            editItem.setEnabled(true);
        });
    }

    public void onViewDetails() {

        detailsItem.setEnabled(false);

        Analytics.INSTANCE.logIndexOpen();

        statusBar.showSummary();

        if (null != selectedIndex) {
            // Opened without callbacks, so nothing can be saved from it; the last flag is true
            // when the index type is "Clustered".
            new IndexDialog(getShell(), selectedIndex, new IndexEditState(false, true, connection.getServerVersion(),
                    schema, selectedIndex.getName(), false, selectedIndex.getType().equals("Clustered")), null, null).open();
            detailsItem.setEnabled(true);
        }
    }

    final void onPasteIndex() {

        // Nothing is pasted when checkFeature reports the feature as unavailable.
        if (!AppInfo.checkFeature(getShell(), Feature.COPY_INDEX)) {
            return;
        }

        // The clipboard receives the target collection together with indexService's copy data for
        // that collection.
        appWindow.getIndexClipboard().paste(connection, database, collection,
                indexService.getCopyData(connection, database, collection));
    }

    /**
     * Maps keyboard commands to the same handlers the toolbar uses; Copy and Paste are bound only
     * under the same feature check as their buttons.
     */
    protected ShortcutTable createActionRegistry() {

        ShortcutTable actionRegistry = new ShortcutTable();
        actionRegistry.createForBinding(CommandId.INDEX_EDIT).bindRunnable(this::onEditIndex);
        actionRegistry.createForBinding(CommandId.INDEX_DROP).bindRunnable(this::onDropIndex);
        actionRegistry.createForBinding(CommandId.INDEX_VIEW_DETAILS).bindRunnable(this::onViewDetails);

        if (AppInfo.isFeatureVisible(Feature.COPY_INDEX)) {
            actionRegistry.createForBinding(CommandId.INDEX_COPY).bindRunnable(this::onCopyIndex);
            actionRegistry.createForBinding(CommandId.INDEX_PASTE).bindRunnable(this::onPasteIndex);
        }

        // When nothing is selected, "" is passed, which avoids the fallback to the current
        // selection and matches no normal index name.
        actionRegistry.createForBinding(CommandId.INDEX_REFRESH)
                .bindRunnable(() -> refreshIndexes(null != selectedIndex ? selectedIndex.getName() : ""));

        return actionRegistry;
    }

    private void createTree(final Composite parent, final List<String> columnNames) {

        Composite treeArea = new Composite(parent, SWT.BORDER);
        treeArea.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        indexTree = (Tree) WidgetFactory2.TREE.create(treeArea);

        // Grid lines are hidden on Windows only.
        if (Platform.isWindows()) {
            indexTree.setLinesVisible(false);
        }

        indexTree.addSelectionListener(new TreeSelectionAdapter(this));

        indexTree.addListener(SWT.MouseDown, e -> {
            // Button 3 is the right mouse button: the clicked row becomes the selected index
            // before the menu is built.
            if (e.button == 3) {
                updateSelectionFromEvent(e);
                showContextMenu();
            }
        });

        // A double click selects the row under the pointer and opens its details.
        indexTree.addListener(SWT.MouseDoubleClick, e -> {
            updateSelectionFromEvent(e);
            onViewDetails();
        });

        TreeColumn columnName = new TreeColumn(indexTree, SWT.NONE);
        columnName.setText(columnNames.get(0));
        columnName.addSelectionListener(new ColumnSortAdapter1(this, columnName));

        TreeColumn columnType = new TreeColumn(indexTree, SWT.NONE);
        columnType.setText(columnNames.get(1));
        columnType.addSelectionListener(new ColumnSortAdapter2(this, columnType));

        TreeColumn columnProperties = new TreeColumn(indexTree, SWT.NONE);
        columnProperties.setText(columnNames.get(2));
        columnProperties.addSelectionListener(new ColumnSortAdapter1(this, columnProperties));

        TreeColumn columnSize = new TreeColumn(indexTree, SWT.NONE);
        columnSize.setText(columnNames.get(3));
        columnSize.addSelectionListener(new ColumnSortAdapter4(this, columnSize));

        TreeColumn columnUsage = new TreeColumn(indexTree, SWT.NONE);
        columnUsage.setText(columnNames.get(4));
        columnUsage.addSelectionListener(new ColumnSortAdapter3(this, columnUsage));

        indexViewer = new TreeViewer(indexTree);
        // Level 0 means child rows stay collapsed after setInput unless restoreExpandedElements
        // expands them.
        indexViewer.setAutoExpandLevel(0);
        indexViewer.addTreeListener(new TreeExpansionListener(this));

        final TreeViewerColumn tvcName = new TreeViewerColumn(indexViewer, columnName);
        tvcName.setLabelProvider(new NameLabelProvider(this));

        final TreeViewerColumn tvcType = new TreeViewerColumn(indexViewer, columnType);
        tvcType.setLabelProvider(new TypeLabelProvider(this));

        final TreeViewerColumn tvcProperties = new TreeViewerColumn(indexViewer, columnProperties);
        tvcProperties.setLabelProvider(new PropertiesLabelProvider(this));

        final TreeViewerColumn tvcSize = new TreeViewerColumn(indexViewer, columnSize);
        tvcSize.setLabelProvider(new SizeLabelProvider(this));

        final TreeViewerColumn tvcUsage = new TreeViewerColumn(indexViewer, columnUsage);
        // Tooltip support is switched on for the viewer so the Usage label provider can show
        // tooltips.
        ColumnViewerToolTipSupport.enableFor(tvcUsage.getViewer());
        tvcUsage.setLabelProvider(new UsageLabelProvider(this));

        // Equal weights of 30 give each of the five columns a fifth of the width.
        columnLayout.setColumnData(columnName, new ColumnWeightData(30));
        columnLayout.setColumnData(columnType, new ColumnWeightData(30));
        columnLayout.setColumnData(columnProperties, new ColumnWeightData(30));
        columnLayout.setColumnData(columnSize, new ColumnWeightData(30));
        columnLayout.setColumnData(columnUsage, new ColumnWeightData(30));
        treeArea.setLayout(columnLayout);

        indexViewer.setContentProvider(new IndexContentProvider());
        // The comparator receives every column so it can sort by the sort column and direction
        // that sortByColumn sets on the tree.
        indexViewer.setComparator(new IndexComparator(this, columnName, columnType, columnProperties, columnSize, columnUsage));

        // Shortcuts work while the tree has focus.
        ShortcutListeners.attach(indexTree, createActionRegistry());
    }

    /**
     * A newly clicked column sorts ascending, and clicking the same column again flips the order;
     * for example, clicking Size twice gives UP and then DOWN.
     */
    public void sortByColumn(final TreeColumn column) {
        if (indexTree.getSortColumn() != column) {
            indexTree.setSortColumn(column);
            indexTree.setSortDirection(SWT.UP);
        } else {
            if (indexTree.getSortDirection() == SWT.UP) {
                indexTree.setSortDirection(SWT.DOWN);
            } else {
                indexTree.setSortDirection(SWT.UP);
            }
        }
        // The viewer refresh applies the comparator with the new column and direction.
        indexViewer.refresh();
    }

    public void scanSchema(final String database, final String collection) {

        // The connection's setting is used when there is one; a restored tab without a connection
        // falls back to the global preference.
        int sampleSize;
        if (connection != null) {
            sampleSize = connection.getSettings().getSampleSize();
        } else {
            sampleSize = AppPreferences.getInstance().getSampleSize();
        }

        schemaScanner.scan(connection, database, collection, sampleSize, false, this, SAMPLE_SIZE);
    }

    private void updateSelectionFromEvent(final Event event) {

        // Only acts on a single selection; a click on a child row resolves to its parent index,
        // because top-level rows hold the IndexInfo.
        if (indexTree.getSelection().length == 1 && null != event.item) {

            TreeItem item = (TreeItem) event.item;

            if (null == item.getParentItem()) {
                selectedIndex = (IndexInfo) item.getData();
            } else if (null != item.getParentItem()) {
                selectedIndex = (IndexInfo) item.getParentItem().getData();
            }
        }

        // Button states are not touched while no index has ever been picked.
        if (null != selectedIndex) {
            updateButtonStates();
        }
    }

    @Override
    public void schemaScanDone(final RootNode scanSchema, final boolean isMergeResults) {
        // Scans can finish after the tab is closed, so results for a disposed tab are ignored.
        if (isDisposed()) {
            return;
        }

        // Runs on the UI thread because the dialogs read schema there.
        getDisplay().asyncExec(() -> {
            scanSchema.addChild(new DocNode(ALL_FIELDS_LABEL, FieldType.ALL_TEXT_FIELDS));
            schema = scanSchema;
        });
    }

    final void updateButtonStates() {

        // System indexes can be viewed but not dropped, edited, hidden or copied, and the hide
        // controls also need server support.
        if (indexTree.getSelection().length == 1 && null != selectedIndex) {

            boolean isSystemIndex = IndexRules.isSystemIndex(selectedIndex);

            addItem.setEnabled(true);
            dropItem.setEnabled(!isSystemIndex);
            detailsItem.setEnabled(true);
            editItem.setEnabled(!isSystemIndex);
            hideItem.setEnabled(hiddenIndexesSupported && !isSystemIndex);
            hideHelpItem.setEnabled(hiddenIndexesSupported && !isSystemIndex);
            hideItem.setSelection(null != selectedIndex && selectedIndex.getDefinition().isHidden());

            if (!SwtUtils.isDisposed(copyItem)) {
                copyItem.setEnabled(!isSystemIndex);
            }

        } else {

            addItem.setEnabled(true);
            dropItem.setEnabled(false);
            detailsItem.setEnabled(false);
            editItem.setEnabled(false);
            hideItem.setEnabled(false);
            hideItem.setSelection(false);
            hideHelpItem.setEnabled(false);

            if (!SwtUtils.isDisposed(copyItem)) {
                copyItem.setEnabled(false);
            }
        }

        updateTabState();
    }

    public void onDropIndex() {

        // Stays disabled after a drop; it is turned back on only on cancel or by a later
        // updateButtonStates.
        dropItem.setEnabled(false);

        Analytics.INSTANCE.logIndexDrop();

        if (selectedIndex == null) {
            return;
        }

        statusBar.showSummary();

        SwtUtils.runAsync(() -> {

            // In SWT labels, "&" marks the mnemonic letter. Only choosing the first button (0)
            // drops the index.
            String[] buttons = new String[]{"&Drop Index", "&Cancel"};
            boolean drop = DialogUtils
                    .showDialog(parentTab.getShell(), "Drop Index", "Drop index "
                            + selectedIndex.getName() + " ?\n\nThis operation cannot be undone.", 3, buttons, 0) == 0;

            if (!drop) {
                dropItem.setEnabled(true);
                return;
            }

            // The dropped index's child rows are cleared at once, before the drop task has
            // finished.
            for (TreeItem item : indexTree.getItems()) {

                if (((IndexInfo) item.getData()).equals(selectedIndex)) {
                    item.removeAll();
                    indexTree.redraw();
                }
            }

            // Both task objects receive this tab and run the drop through TaskRunner.
            TaskRunner.startOperation(new IndexOperationTask(this), null, new DropIndexTask(this));
        });
    }

    /**
     * Cancels the running build, stores the failed spec so onAddIndex can offer to continue it,
     * and then shows the error.
     */
    void onIndexCreationError(final Throwable e, final IndexInfo newIndexSpec) {

        if (isDisposed()) {
            return;
        }

        CollectionNode node = appWindow.getDataService().findCollection(connection, database, collection);
        indexService.cancelBuild(node);
        IndexConfigStore.getInstance().saveConfiguration(newIndexSpec, connection, database, collection);

        DialogUtils.showError(getShell(), "Index creation error", e);
    }

    private void onCreateIndex(final IndexSaveRequest result) {

        IndexInfo newIndexInfo = result.getIndexInfo();
        String existingIndexName = result.getIndexName();
        // True when the dialog was resuming a failed build; it is passed to both tasks along with
        // the existing index name.
        boolean isUnsuccessfulIndexBuild = result.isReuse();

        // A dialog result without index info creates nothing.
        if (null == newIndexInfo) {
            return;
        }

        Document keys = CommandBuilder.toDocument(newIndexInfo.getDefinition().getKeysDocument());
        IndexOptions options = null;

        // A collation that cannot be parsed is reported and nothing is created.
        try {
            options = newIndexInfo.getDefinition().toIndexOptions();
        } catch (CollationParseException e) {
            DialogUtils.showError(getShell(), "Index creation error", e);
            return;
        }

        // If the options does not have a name, we must calculate it
        if (null != options && null == options.getName()) {
            options.name(DocumentUtils.defaultIndexName(keys));
        }

        String newIndexName = options.getName();

        // The first task creates the index with the given keys and options, and the second
        // receives the new name together with the reuse details.
        TaskRunner.startOperation(new IndexCreateTask(this, isUnsuccessfulIndexBuild, existingIndexName, newIndexName, keys, options),
                null, new IndexCreatedTask(this, newIndexInfo, newIndexName, isUnsuccessfulIndexBuild, existingIndexName));
    }

    final void onCopyIndex() {

        if (!AppInfo.checkFeature(getShell(), Feature.COPY_INDEX)) {
            return;
        }

        // System indexes are never placed on the clipboard.
        if (IndexRules.isSystemIndex(selectedIndex)) {
            return;
        }

        // Only a reference is stored: connection, database, collection and index name. The
        // broadcast then updates Paste in every open tab, this one included.
        appWindow.getIndexClipboard().copy(connection, database, collection, selectedIndex.getName());
        IndexEventDispatcher.getInstance().dispatch(IndexEventType.INDEX_COPIED);
    }

    /**
     * The hide state is flipped from the input's current value; for example, a hidden index gets
     * unhidden. The result is applied by the two tasks.
     */
    void onToggleHidden(final IndexInfo input) {
        hideItem.setEnabled(false);

        if (null == input) {
            return;
        }

        boolean hide = !input.getDefinition().isHidden();

        if (hide) {
            Analytics.INSTANCE.logIndexHide();
        } else {
            Analytics.INSTANCE.logIndexUnHide();
        }

        TaskRunner.startOperation(new IndexHideOperation(this, input, hide), null, new IndexHideTask(this, input));
    }

    private void showContextMenu() {
        // Focus moves to the tab before the menu opens.
        setFocus();
        if (!SwtUtils.isDisposed(contextMenu)) {
            contextMenu.dispose();
        }
        contextMenu = createContextMenu();
    }

    public Menu createContextMenu() {

        // The menu is disposed together with the tree, and its own dispose listener removes the
        // tree listener so the tree no longer refers to a dead menu.
        final Menu menu = new Menu(indexTree.getShell(), SWT.POP_UP);
        final DisposeListener treeDisposeListener = e -> menu.dispose();
        indexTree.addDisposeListener(treeDisposeListener);
        menu.addDisposeListener(e -> {
            if (!indexTree.isDisposed()) {
                indexTree.removeDisposeListener(treeDisposeListener);
            }
        });
        indexTree.setMenu(menu);

        menu.addMenuListener(new ContextMenuListener(this, menu));

        // Shown at once, because this is only called from the right-click handler.
        menu.setVisible(true);

        return menu;
    }

    final AcceleratorMenuItem addMenuItem(final Menu menu, final String label, final Runnable delegate) {
        // Adapts a plain Runnable into an item without an icon; the selection event is ignored.
        return AcceleratorMenuItem.createWithoutIcon(label, menu, e -> delegate.run());
    }

    @Override
    public boolean isDuplicable() {
        return false;
    }

    @Override
    public void dispose() {
        // The listener is removed first so the dispatcher stops calling a disposed tab.
        IndexEventDispatcher.getInstance().removeListener(eventListener);
        super.dispose();
    }

    public IndexProgressPanel getStatusBar() {
        return statusBar;
    }

    //////////////////////////////////////////////////////////
    //
    //   Saving / Restoring
    //
    //////////////////////////////////////////////////////////

    private static final String TAB_ID = "IndexManagerTab";

    @Override
    public void refreshTitle() {
        TabCloser.updateTabItem(getTabItem(), AppCommand.INDEX_MANAGER,
                OpenConnection.databaseUrl(getConnection(), database),
                OpenConnection.collectionUrl(getConnection(), database, collection));
    }

    @Override
    public void refresh() {
        if (!canRefresh()) {
            return;
        }
        Refreshable.super.refresh();
        // Also selects this collection in the main window, using the database and collection
        // names.
        appWindow.selectCollection(getConnection(), getCollectionName(), getDefaultTitle());
    }

    @Override
    public final TabState saveState() {

        TabState state = new IndexPropertiesTabType();

        saveState(state);

        // A null original index name is stored as "", which is also the fallback for the selected
        // index.
        String iname = null != originalIndexName ? originalIndexName : "";

        state.put("database", database);
        state.put("collection", collection);
        state.put("originalIndexName", iname);
        state.put("selectedIndex", null != selectedIndex ? selectedIndex.getName() : iname);
        // Stores the expanded index names; the state-restoring constructor reads them back as
        // savedExpandedElements.
        state.put("expandedElements", null != expandedElements ? expandedElements : Collections.emptyList());
        state.put("isTimeSeriesCollection", isTimeSeries);

        // Adds the selector's own state as a child.
        fillState(state);

        return state;
    }

    private void fillState(final TabState state) {
        state.saveChild(indexList);
    }

    @Override
    public SavedState getState() {
        // Builds a fresh state on each call.
        return saveState();
    }
}
