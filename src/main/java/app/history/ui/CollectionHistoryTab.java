/*
 * Shows the journal of recorded actions for one collection and restores documents from a chosen
 * entry. The tab stacks three possible cards: a live view for an open connection, a notice for
 * shared connections, and a reload prompt after a session restore; the live card is built by
 * initialize, which reload can also reach later. In the live view, picking a row in the history
 * table loads the active lower panel (preview or conflicts), and scan results from either panel go
 * into the shared entryCache. restoreDocuments then reuses those cached results, computes them
 * itself, or skips conflict checking, depending on the row's state. Each finished restore removes
 * the entry and reloads the list; reloads clear the cache.
 */
package app.history.ui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.comparison.CollectionConfig;
import app.comparison.CompareMode;
import app.comparison.ComparisonConfig;
import app.comparison.FieldMatcherList;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionNodeType;
import app.eldanex.gui.DataSelectors;
import eldanex.gui.events.ConnectionObserver;
import t3.purge.HistorySet;
import t3.purge.ShellTask;
import app.update.model.ActionId;
import t3.app.storage.record.ChangeType;
import t3.history.batch.BatchJob;
import t3.history.batch.BatchJobBuilder;
import t3.history.batch.BatchExecution;
import vault.store.EncryptedCache;
import vault.store.StoreException;
import app.storage.pool.FileNameBuilder;
import t3.history.storage.journal.tracking.OperationTracker;
import t3.app.storage.record.ActionEntry;
import app.history.ui.conflicts.ConflictsTab;
import app.history.ui.conflicts.PreviewTab;
import app.utils.TabCloser;
import app.utils.CloseEvent;
import app.utils.SearchableTab;
import app.utils.StoppedException;
import app.utils.AppCommand;
import app.utils.TextUtils;
import t3.utils.analytics.Analytics;
import app.utils.connman.OpenConnection;
import app.utils.connman.ProgressIndicator;
import app.utils.docsview.ColumnTableViewer;
import app.utils.docsview.FocusCellStrategy;
import t3.utils.collectionview.FindPanelHost;
import app.utils.gui.EditorActivationSupport;
import app.utils.gui.LayoutUtils;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.DatabaseNode;
import t3.utils.fields.CommandId;
import t3.utils.shortcuts.KeyBindings;
import t3.utils.fields.ShortcutTable;
import t3.utils.state.SavedState;
import t3.utils.state.TabContext;
import t3.utils.swt.TabColorProvider;
import t3.utils.widgets.CloseConfirmable;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.ConnectionTabContent;

/**
 * Provides a GUI for collection history (action journal).
 */
public class CollectionHistoryTab extends ConnectionTabContent implements
  ConnectionObserver, SearchableTab, CloseConfirmable, TabColorProvider {
  /**
   * Database part of the location; getCollectionName returns this value, and saveState writes it
   * under the "databaseName" key.
   */
  private final String databaseName;
  /**
   * The same list instance is the viewer's input, so clearing or filling it changes what the table
   * shows once the viewer is refreshed.
   */
  private final List<HistoryRow> historyEntries = new ArrayList<>();
  /**
   * Holds BatchJob results looked up by ActionId; it is filled by both lower panels, by the row
   * selection listener and by restoreDocuments, and emptied by reloadAll.
   */
  final ActionScanCache entryCache;
  private final FindPanelHost findHost;
  private final StackLayout cardLayout;
  private SplitPane splitter;
  /**
   * Null for a tab rebuilt from saved state until the deferred lookup in the saved-state
   * constructor finds a matching connection.
   */
  OpenConnection connection2;
  private EncryptedCache historyService;
  RestoreManager restoreManager;
  /**
   * Replaced by onQueryResult when a matching notice arrives, so it can differ from the name the
   * tab was opened with.
   */
  String collectionName; //TODO: NOT final
  ProgressIndicator progressDialog;
  /**
   * The conflict scan started for a row in the NOT_DEFINED state; confirmClose and the progress
   * cancel listener cancel it while it is not done.
   */
  BatchExecution restoreOperation;
  private DataSelectors collectionSelector; //TODO: NOT final
  Table historyTable;
  ColumnTableViewer historyViewer;
  ControlTabFolder tabFolder;
  ToolItem refreshItem;
  ToolItem restoreItem;
  private ToolItem removeItem;
  ToolItem emptyItem;
  Button reloadButton;
  PreviewTab documentsPanel;
  ConflictsTab conflictsPanel;
  /**
   * The column the table is currently sorted by; null means no comparator is installed.
   */
  private TableColumn sortColumn;

  /**
   * Creates a new instance of {@link CollectionHistoryTab}.
   *
   * @param parent
   *        the parent {@link Composite} for this tab
   * @param tabItem
   *        the parent {@link ContainerTabItem} for this tab
   * @param findHost
   *        the {@link FindPanelHost} for this tab
   * @param connection
   *        the {@link OpenConnection} for this tab
   * @param databaseName
   *        the database name
   * @param collectionName
   *        the collection name
   * @return the created instance
   * @throws StoreException if it's not possible to create this tab
   * @throws TimeoutException if an operation times out
   */
  public static CollectionHistoryTab create(
    final Composite parent,
    final ContainerTabItem tabItem,
    final FindPanelHost findHost,
    final OpenConnection connection,
    final String databaseName,
    final String collectionName
  ) throws StoreException, TimeoutException {
    // initListeners runs only after construction, including initialize, has finished, and once
    // the tab holds this content.
    final CollectionHistoryTab tab = new CollectionHistoryTab(
      parent, tabItem, findHost, connection, databaseName, collectionName);
    tab.runDeferred(tab::initListeners);
    return tab;
  }

  /**
   * Creates a new instance of the {@link CollectionHistoryTab} from a saved
   * state, before its connection is available.
   *
   * @param parent
   *        the parent {@link Composite} for this tab
   * @param tabItem
   *        the parent {@link ContainerTabItem} for this tab
   * @param findHost
   *        the {@link FindPanelHost} for this tab
   * @param databaseName
   *        the database name
   * @param collectionName
   *        the collection name
   * @param isShared
   *        whether the connection is shared
   */
  private CollectionHistoryTab(final Composite parent,
    final ContainerTabItem tabItem, final FindPanelHost findHost,
    final String databaseName, final String collectionName,
    final boolean isShared) {
    // No connection is passed up yet; the matching connection is looked up later by the
    // saved-state constructor.
    super(parent, SWT.NONE, null);
    this.databaseName = databaseName;
    this.collectionName = collectionName;
    this.findHost = findHost;
    entryCache = new ActionScanCache();
    tabItem.setText("Collection History");
    cardLayout = new StackLayout();
    setLayout(cardLayout);

    // Whichever panel is built here becomes the top card; the live view is only built later if
    // reload succeeds.
    if (isShared) {
      createNotAvailablePanel();
    } else {
      createSessionRestorePanel();
    }
  }

  /**
   * Creates a new instance of the {@link CollectionHistoryTab} class.
   *
   * @param parent
   *        the parent {@link Composite} for this tab
   * @param tabItem
   *        the parent {@link ContainerTabItem} for this tab
   * @param findHost
   *        the {@link FindPanelHost} for this tab
   * @param connection
   *        the {@link OpenConnection} for this tab
   * @param databaseName
   *        the database name
   * @param collectionName
   *        the collection name
   * @throws StoreException if it's not possible to create this tab
   * @throws TimeoutException if an operation times out
   */
  private CollectionHistoryTab(
    final Composite parent,
    final ContainerTabItem tabItem,
    final FindPanelHost findHost,
    final OpenConnection connection,
    final String databaseName,
    final String collectionName
  ) throws TimeoutException, StoreException {
    // Unlike the saved-state constructor, this one has its connection at once and builds the full
    // live view immediately.
    super(parent, SWT.NONE, connection);
    this.connection2 = connection;
    this.databaseName = databaseName;
    this.collectionName = collectionName;
    this.findHost = findHost;
    entryCache = new ActionScanCache();
    cardLayout = new StackLayout();
    setLayout(cardLayout);
    // Runs after every final field is set, because initialize and the methods it calls read
    // databaseName, collectionName and entryCache.
    initialize(tabItem, findHost, connection, databaseName);
  }

  @Override
  public boolean isCollectionTab() {
    // Runs the same close check as a real close, so a running restore can prompt the user here
    // too; true means nothing cancelled the close.
    final CloseEvent p = new CloseEvent();
    confirmClose(p);
    return !p.cancelled;
  }

  @Override
  public void confirmClose(final CloseEvent event) {
    // Either a conflict scan still in progress or a restore inside restoreManager counts as
    // running work worth asking about.
    if (restoreOperation != null && !restoreOperation.isDone() ||
        restoreManager != null && restoreManager.isRunning()) {
      final boolean confirmed = DialogUtils.askRememberedOkCancel(getShell(), "Close tab",
        "A document restore operation is currently running.\n\n" +
        "Do you want to interrupt it and close the tab?",
        "Interrupt and Close");
      if (confirmed) {
        if (restoreOperation != null && !restoreOperation.isDone()) {
          restoreOperation.cancel();
        }
        if (restoreManager.isRunning()) {
          restoreManager.interrupt();
        }
      }
      // When the user confirms, the work is asked to stop and the close goes ahead; otherwise the
      // close is cancelled.
      event.cancelled = !confirmed;
    } else {
      event.cancelled = false;
    }
  }

  @Override
  protected void refreshTitle() {
    final ContainerTabItem tabItem = getTabItem();
    // The tab item can be disposed before this tab content is, for example during shutdown, so no
    // title is set then.
    if (SwtUtils.isDisposed(tabItem)) {
      return;
    }
    TabCloser.updateTabItem(tabItem, AppCommand.COLLECTION_HISTORY,
      OpenConnection.getDatabaseTitle(connection2, databaseName),
      OpenConnection.getCollectionTitle(connection2, databaseName, collectionName));
  }

  @Override
  public Color getColor() {
    if (connection2 == null) {
      return null;
    }
    // A colour tied to this tab kind wins; otherwise the lookup falls back to the system or
    // regular collection colour, chosen by isSystemCollection.
    Color p = connection2.getColorScheme().getColor(getCollectionName(),
        getDefaultTitle(), "$CollectionHistory");
    if (p != null) {
      return p;
    }
    return connection2.getColorScheme().getColor(getCollectionName(),
        OpenConnection.isSystemCollection(getCollectionName(), getDefaultTitle())
        ? "$System"
        : "$Collections", getDefaultTitle());
  }

  @Override
  public boolean isDuplicable() {
    return false;
  }

  @Override
  public String getCollectionName() {
    return databaseName;
  }

  @Override
  public String getDefaultTitle() {
    return collectionName;
  }


  @Override
  public void onQueryResult(final OpenConnection source,
                            final DatabaseNode database,
                            final CollectionNode collection,
                            final String queryText) {

    if (SwtUtils.isDisposed(this)) {
      return;
    }

    // Acts only when the notice comes from this tab's own connection and names the same database
    // and the same name this tab currently shows; any null argument or title skips it.
    boolean contentChanged = source != null && database != null &&
        collection != null && getDefaultTitle() != null &&
        connection2.getId().equals(source.getId()) &&
        getCollectionName().equals(database.getName()) &&
        getDefaultTitle().equals(collection.getName());

    if (contentChanged) {
      // The query text becomes the new name, and the selector and toolbar are brought in line with
      // it.
      this.collectionName = queryText;
      this.collectionSelector.setCollectionName(queryText);
      this.collectionSelector.layout(true, true);
      this.updateToolbarState();
    }

    // The title is refreshed on every notice, whether or not the name changed.
    this.refreshTitle();
  }


  @Override
  public OpenConnection getConnection() {
    return connection2;
  }

  @Override
  public SavedState saveState() {
    // The "CollectionHistoryTabState" map and the "sourceConnectionId" key written here are the
    // ones the saved-state constructor reads back, so the key names must stay the same in both
    // places.
    final HistoryTab state = new HistoryTab();
    state.put("CollectionHistoryTabState", toMap());
    // A tab whose connection is not (or could not be) restored keeps the id it was saved with.
    state.put("sourceConnectionId",
        (this.connection2 != null ? this.connection2.getUuid() : this.getConnectionId()).toString());
    return state;
  }

  /**
   * Creates a UI for collection selector.
   *
   * @param parent The parent composite
   */
  private void createCollectionSelector(final Composite parent) {
    final Composite line = new Composite(parent, SWT.NONE);
    line.setLayout(GridLayoutBuilder.swtDefaults().spacing(8, 5).build());
    line.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL)
        .grab(true, false).build());
    // The selector starts on the current database and name, and onQueryResult later updates it.
    this.collectionSelector = DataSelectors.create(line, connection2,
        getCollectionName(), getDefaultTitle(), CollectionNodeType.COLLECTION,
        Optional.empty());
  }

  /**
   * Creates a toolbar.
   *
   * @param parent
   *        The parent composite
   */
  private void createToolbar(final Composite parent) {
    final Composite toolbar = new Composite(parent, SWT.NONE);
    toolbar.setLayout(GridLayoutBuilder.swtDefaults().spacing(0, 5).build());
    toolbar.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER)
        .span(1, 1).grab(true, false).build());
    final Composite leftSide = new Composite(toolbar, SWT.NONE);
    leftSide.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER)
        .span(1, 1).grab(false, false).build());
    leftSide.setLayout(LayoutUtils.createZeroMarginLayout(1));
    final ToolBar tb = (ToolBar)WidgetFactory2.TOOLBAR.create(leftSide);
    tb.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER)
        .grab(false, false).build());
    this.refreshItem = new ToolItem(tb, SWT.PUSH);
    this.refreshItem.setImage(ImageRegistry.get(IconName.Refresh));
    this.refreshItem.setText("Refresh");
    this.refreshItem.addSelectionListener(
        new RefreshSelectionListener(this));
    this.restoreItem = new ToolItem(tb, SWT.PUSH);
    this.restoreItem.setImage(ImageRegistry.get(IconName.Undo));
    this.restoreItem.setText("Restore documents");
    // Restore, remove and empty start disabled; updateToolbarState enables them once rows and a
    // selection exist.
    this.restoreItem.setEnabled(false);
    this.restoreItem.addSelectionListener(
        new RestoreDocumentsListener(this));
    this.removeItem = new ToolItem(tb, SWT.PUSH);
    this.removeItem.setImage(ImageRegistry.get(IconName.Delete));
    this.removeItem.setText("Remove from history");
    this.removeItem.setEnabled(false);
    this.removeItem.addSelectionListener(new RemoveSelectedListener(this));
    this.emptyItem = new ToolItem(tb, SWT.PUSH);
    this.emptyItem.setImage(ImageRegistry.get(IconName.Broom));
    this.emptyItem.setText("Empty history for this collection");
    this.emptyItem.setEnabled(false);
    this.emptyItem.addSelectionListener(
        new EmptyHistoryListener(this));
  }

  /**
   * Creates a UI for collection history items list.
   *
   * @param parent
   *        The parent composite
   */
  private void createHistoryTable(final Composite parent) {
    final Composite tableComposite = new Composite(parent, SWT.BORDER);
    tableComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
    this.historyTable = (Table)WidgetFactory2.TABLE.create(tableComposite);
    this.historyTable.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
    this.historyViewer = new ColumnTableViewer(this.historyTable);
    final FocusCellStrategy lj =
        new FocusCellStrategy(this.historyViewer);
    final TableViewerFocusCellManager manager =
        new TableViewerFocusCellManager(this.historyViewer, lj);
    this.historyViewer.setFocusCellManager(manager);
    final EditorActivationSupport pz =
        new EditorActivationSupport(this.historyViewer);
    // Links cell focus handling and editor activation to the viewer; the focus manager must be set
    // on the viewer before this call.
    TableViewerEditor.create(this.historyViewer, manager, pz, 40);
    // Action
    TableViewerColumn col = new TableViewerColumn(this.historyViewer,
      SWT.LEFT);
    col.setLabelProvider(new OperationLabelProvider(this));
    col.getColumn().setText("Action type");
    col.getColumn().setWidth(100);
    col.getColumn().setResizable(true);
    // Each header gets its own sort listener, which is expected to call sortByColumn with that
    // column's comparator.
    col.getColumn().addSelectionListener(new ActionTypeSortListener(this, col));
    // Count
    col = new TableViewerColumn(this.historyViewer, SWT.LEFT);
    col.setLabelProvider(new CountLabelProvider(this));
    col.getColumn().setText("Count");
    col.getColumn().setWidth(100);
    col.getColumn().setResizable(true);
    col.getColumn().addSelectionListener(new CountSortListener(this, col));
    // Date
    col = new TableViewerColumn(this.historyViewer, SWT.LEFT);
    col.setLabelProvider(new DateLabelProvider(this));
    col.getColumn().setText("Change performed on");
    col.getColumn().setWidth(500);
    col.getColumn().setResizable(true);
    col.getColumn().addSelectionListener(
        new ChangedOnSortListener(this, col));
    // Size
    col = new TableViewerColumn(this.historyViewer, SWT.LEFT);
    col.setLabelProvider(new TimestampLabelProvider(this));
    col.getColumn().setText("Size");
    col.getColumn().setWidth(500);
    col.getColumn().setResizable(true);
    col.getColumn().addSelectionListener(new SizeSortListener(this, col));
    // Widths are split across the four columns in the ratio 1:1:2:2, with minimums of 100, 100,
    // 500 and 500 pixels; the layout replaces the fixed widths set above.
    final TableColumnLayout tc = new TableColumnLayout();
    tc.setColumnData(this.historyTable.getColumn(0),
        new ColumnWeightData(1, 100));
    tc.setColumnData(this.historyTable.getColumn(1),
        new ColumnWeightData(1, 100));
    tc.setColumnData(this.historyTable.getColumn(2),
        new ColumnWeightData(2, 500));
    tc.setColumnData(this.historyTable.getColumn(3),
        new ColumnWeightData(2, 500));
    tableComposite.setLayout(tc);
    // The content provider reads historyEntries, which setInput below hands to the viewer.
    this.historyViewer.setContentProvider(new ListContentProvider(this));
    this.historyViewer.addSelectionChangedListener(event -> {
      // A selection change made by code (when the viewer is not interactive) or one that clears
      // the selection only updates the toolbar and loads nothing.
      if (!historyViewer.isInteractive() || historyViewer.getSelection().isEmpty()) {
        updateToolbarState();
        return;
      }
      // A running restore keeps its own conflict computation. The panels supersede their own
      // earlier loads when a different row is picked.
      final HistoryRow item = (HistoryRow)historyViewer
          .getStructuredSelection().getFirstElement();
      // Only the lower panel currently shown is loaded; the other one is loaded later when the
      // user switches to it.
      final Control item2 = this.tabFolder.getSelection().getControl();
      if (item2 instanceof PreviewTab) {
        final PreviewTab preview = (PreviewTab)item2;
        // For a Delete entry the preview loads changes by action id; for an Update entry it needs
        // a scan first, and other change types load nothing.
        if (item.entry.getMeta() == ChangeType.Delete) {
          ShellTask.runOrShowError(
              () -> preview.loadChanges(item.entry.getAction()), this.getShell());
        } else if (item.entry.getMeta() == ChangeType.Update) {
          ShellTask.runOrShowError(() -> {
            // The scan finishes off the UI thread, so its result is handed back with asyncExec
            // before any widget is touched.
            preview.scan(item).handle((r, err) -> {
              SwtUtils.asyncExec(() -> {
                // The tab may have closed while the scan ran, and disposed widgets must not be
                // used.
                if (SwtUtils.isDisposed(this)) {
                  return;
                }
                if (err != null) {
                  // A StoppedException means the scan was stopped on purpose, so no error dialog
                  // is shown.
                  if (!(err instanceof StoppedException)) {
                    DialogUtils.showError(this.getShell(), "Error", err);
                  }
                } else {
                  preview.showPreview(r, item);
                }
                this.updateToolbarState();
              });
              return null;
            });
          }, this.getShell());
        }
      } else if (item2 instanceof ConflictsTab) {
        final ConflictsTab conflicts = (ConflictsTab)item2;
        this.updateToolbarState();
        final ActionId action = item.entry.getAction();
        // A cached result for this action is shown at once without scanning again; a miss starts a
        // scan whose result is cached below.
        final Optional<BatchJob> optEnt = this.entryCache
            .find(action);
        if (optEnt.isPresent()) {
          conflicts.showConflicts(optEnt.get(), item);
          this.updateToolbarState();
        } else {
          ShellTask.runOrShowError(() -> {
            conflicts.scan(item).handle((r, err) -> {
              SwtUtils.asyncExec(() -> {
                if (SwtUtils.isDisposed(this)) {
                  return;
                }
                if (err != null) {
                  if (!(err instanceof StoppedException)) {
                    DialogUtils.showError(this.getShell(), "Error", err);
                  }
                } else {
                  // Caching here lets a later restore in the CONFLICTS_EXIST state reuse this scan
                  // instead of warning that the data is stale.
                  this.entryCache.store(r);
                  conflicts.showConflicts(r, item);
                }
                this.updateToolbarState();
              });
              return null;
            });
          }, this.getShell());
        }
      }
      this.updateToolbarState();
    });
    // The menu listener receives the menu itself so it can fill in items each time the menu opens.
    final Menu historyMenu = new Menu(this.historyTable);
    historyMenu.addMenuListener(new HistoryMenuListener(this, historyMenu));
    final ShortcutTable sh = new ShortcutTable();
    // Each shortcut is enabled only while its toolbar item is enabled, so the keys follow the same
    // rules as the buttons; the toolbar must already exist because these method references read
    // the items now.
    sh.createForBinding(CommandId.MAIN_MENU_VIEW_REFRESH_VIEW)
      .enabledWhen(this.refreshItem::getEnabled).bindRunnable(this::reloadAll);
    // Enter starts a restore; StoreException from restoreDocuments is shown in a dialog by
    // runOrShowError.
    sh.createForKeyCode(SWT.CR)
      .enabledWhen(this.restoreItem::getEnabled)
      .bindRunnable(() -> ShellTask.runOrShowError(this::restoreDocuments, this.getShell()));
    sh.createForBinding(CommandId.GENERAL_REMOVE_ITEM)
      .enabledWhen(this.removeItem::getEnabled)
      .bindRunnable(this::removeSelected);
    // Shift together with SWT's Delete key code empties the whole history.
    sh.createForAccelerator(SWT.SHIFT, 127)
      .enabledWhen(this.emptyItem::getEnabled).bindRunnable(this::emptyHistory);
    KeyBindings.attach(this.historyTable, sh);
    this.historyTable.setMenu(historyMenu);
    // The list may still be empty here; reloadEntries fills it and refreshes the viewer later
    // through asyncExec.
    this.historyViewer.setInput(this.historyEntries);
    this.reloadEntries();
  }

  /**
   * Sorts the history list by chosen sort column.
   *
   * @param col The column to sort by
   * @param cmp The sort comparator
   */
  void sortByColumn(final TableViewerColumn col,
    final Comparator<?> cmp) {
    final TableColumn column = col.getColumn();
    // A new column always starts ascending and gets a new comparator.
    if (column != this.sortColumn) {
      this.historyTable.setSortDirection(
        SwtUtils.toSortDirection(SWT.UP));
      this.historyTable.setSortColumn(column);
      this.historyViewer.setComparator(new SortComparator(this, cmp));
      this.sortColumn = column;
    } else {
      // Clicking the same column again moves to the next direction; when that direction is none,
      // sorting is turned off completely.
      int dir = SwtUtils.toSortDirection(
        this.historyTable.getSortDirection());
      dir = SwtUtils.nextSortDirection(dir);
      this.historyTable.setSortDirection(SwtUtils.toSortDirection(dir));
      if (this.historyTable.getSortDirection() ==
        SwtUtils.toSortDirection(SWT.NONE)) {
        this.historyTable.setSortColumn(null);
        this.historyViewer.setComparator(null);
        this.sortColumn = null;
      }
    }
    // The viewer is refreshed in all cases so the new order or the unsorted order appears.
    this.historyViewer.refresh();
  }

  /**
   * Creates a UI for database mutation items.
   *
   * @param parent
   *        The parent composite
   */
  private void createDocumentsPanels(final Composite parent) {
    final Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
    composite.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(8, 8, 0, 8).build());
    this.tabFolder = SwtUtils.createTabFolder(composite);
    this.tabFolder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
    // Switching panels is handled by the listener, which may load the newly shown panel.
    this.tabFolder.addSelectionListener(new TabSelectionListener(this));
    // historyService must already exist here, because initialize creates it before building the
    // panels.
    this.documentsPanel = new PreviewTab(
        this.tabFolder,
        SWT.NONE, this.connection2, this.databaseName, this.historyService,
        this.collectionName, this.getTabItem());
    // Both panels put their scan results into the shared cache so restoreDocuments can find them.
    this.documentsPanel.addListener(this.entryCache::store);
    this.conflictsPanel = new ConflictsTab(
        this.tabFolder,
        SWT.NONE, this.connection2, this.databaseName, this.collectionName,
        this.getTabItem());
    this.conflictsPanel.addListener(this.entryCache::store);
    // A finished conflict scan updates the toolbar.
    this.conflictsPanel.addCompletionListener(this::updateToolbarState);
  }

  /**
   * Refreshes the current active tab in the lower panel.
   */
  private void refreshActivePanel() {
    // Reloads only the lower panel currently in view.
    final Control item = this.tabFolder.getSelection().getControl();
    if (item instanceof PreviewTab) {
      ((PreviewTab)item).reload();
    } else if (item instanceof ConflictsTab) {
      ((ConflictsTab)item).reload();
    }
  }

  /**
   * Updates the toolbar and context menu based on the tab state (selection,
   * background processes, etc.)
   */
  final void updateToolbarState() {
    // For example, with three rows, no selection and no restore running, restore and remove are
    // off, while empty and refresh are on.
    final boolean itemsEmpty = this.historyEntries.isEmpty();
    final boolean selected = !this.historyViewer.getSelection()
        .isEmpty();
    final boolean restore = this.restoreManager != null &&
        this.restoreManager.isRunning();
    this.restoreItem.setEnabled(!itemsEmpty && selected && !restore);
    this.removeItem.setEnabled(!itemsEmpty && selected && !restore);
    // Emptying needs rows but no selection; a running restore disables every action except that
    // refresh is the only one that depends on restore alone.
    this.emptyItem.setEnabled(!itemsEmpty && !restore);
    this.refreshItem.setEnabled(!restore);
  }

  /**
   * Retrieves current history entries for this collection from storage.
   */
  private void reloadEntries() {
    // The list is cleared and filled on the calling thread, while the viewer refresh is queued for
    // later.
    this.historyEntries.clear();
    try {
      // Only entries the store returns from findSuccessful are listed.
      for (final ActionEntry entry : this.historyService.findSuccessful(this.collectionName)) {
        this.historyEntries.add(new HistoryRow(this, entry));
      }
    } catch (StoreException e) {
      // A store failure leaves the list empty or partly filled and shows the error later on the UI
      // thread.
      SwtUtils.asyncExec(() -> DialogUtils.showError(getShell(), "Error", e));
    }
    // Queued so the refresh happens on the UI thread after any work in progress; nothing is done
    // once the tab is disposed.
    SwtUtils.asyncExec(() -> {
      if (SwtUtils.isDisposed(this)) {
        return;
      }
      this.historyViewer.refresh();
      this.updateToolbarState();
    });
  }

  /**
   * Removes the history entry with the specified {@link ActionId}.
   *
   * @param id
   *        The id of the {@link ActionId} to remove
   */
  private void removeEntry(final ActionId id) {
    try {
      // A failed removal is reported, and the list is still reloaded afterwards.
      this.historyService.removeCollection(this.collectionName, id);
    } catch (final StoreException e) {
      SwtUtils.asyncExec(() -> DialogUtils.showError(getShell(), "Error", e));
    }
    // The reload is queued instead of run at once, so callers that also reload directly cause two
    // reloads.
    SwtUtils.asyncExec(this::reloadEntries);
  }

  /**
   * Reloads data both entry list on the left, and database mutation items list
   * on the right.
   */
  final void reloadAll() {
    this.reloadEntries();
    final Control item = this.tabFolder.getSelection().getControl();
    if (item instanceof PreviewTab) {
      ((PreviewTab)item).reload();
    } else if (item instanceof ConflictsTab) {
      ((ConflictsTab)item).reload();
    }
    // Cleared after reloading because cached scan results can be out of date; a later conflict
    // restore will then ask for a refresh.
    this.entryCache.clear();
  }

  /**
   * Removes the selected history entry from the list.
   */
  final void removeSelected() {
    // No history change starts while OperationTracker reports a delete for this collection.
    if (this.isDeleteRunning()) {
      this.showOperationError();
      return;
    }
    final boolean cont = DialogUtils.confirmYesNo(this.getShell(),
        "Remove from history",
        "This action will permanently delete the selected history entry.\n\n"
            + "Are you sure you want to proceed?");
    if (!cont) {
      return;
    }
    // The selection is read after the user confirms; only the first selected row is removed.
    final TableItem[] selection = this.historyTable.getSelection();
    if (selection.length == 0) {
      return;
    }
    final HistoryRow entry = (HistoryRow)selection[0].getData();
    this.removeEntry(entry.entry.getAction());
    // The list reloads now and again when the reload queued by removeEntry runs.
    this.reloadEntries();
    this.refreshActivePanel();
  }

  /**
   * Empties collection history.
   */
  final void emptyHistory() {
    if (this.isDeleteRunning()) {
      this.showOperationError();
      return;
    }
    final boolean confirmed = DialogUtils.confirmYesNo(this.getShell(),
        "Empty history for this collection",
        "Are you sure you want to permanently clear all history items for this"
            + " collection?\n\nThis action cannot be undone.");
    if (!confirmed) {
      return;
    }
    // The store is only asked to delete when the list has rows, but the list and panels are still
    // reloaded either way.
    if (!this.historyEntries.isEmpty()) {
      ShellTask.runOrShowError(
          () -> this.historyService.deleteEverything(this.collectionName), this.getShell());
    }
    this.reloadEntries();
    this.refreshActivePanel();
    this.updateToolbarState();
  }

  /**
   * Restores documents.
   */
  final void restoreDocuments() throws StoreException {
    // Same guard as the other history changes: a running delete for the collection blocks the
    // restore.
    if (this.isDeleteRunning()) {
      this.showOperationError();
      return;
    }
    // The restore works on the first selected row; the Enter key and the toolbar item are only
    // enabled when a row is selected.
    final HistoryRow entry = this.getSelectedEntry();
    final long docs = entry.entry.getCount();
    final boolean cont = DialogUtils.askRemembered(this.getShell(),
        "Restore documents", "This will restore " + docs + ' '
            + TextUtils.pluralize("document", docs)
            + '.' + "\n\nWould you like to continue?",
        "ddr_restore_documents");
    if (!cont) {
      return;
    }
    Analytics.INSTANCE.logCollectionHistoryRestoreOperationInit(docs);
    // Both sides of the comparison point at the same connection and database; the two "{}"
    // arguments are passed to both configs.
    final CollectionConfig leftCfg = new CollectionConfig(
      this.connection2.getUuid(), this.databaseName, this.getDefaultTitle(),
        "{}",
        "{}");
    final CollectionConfig rightCfg = new CollectionConfig(
      this.connection2.getUuid(), this.databaseName, this.collectionName,
        "{}",
        "{}");
    final ComparisonConfig cfg = new ComparisonConfig(leftCfg, rightCfg, true,
        new FieldMatcherList(), CompareMode.ALL_FIELDS, new FieldMatcherList(),
        new FieldMatcherList());
    // Shared end of every successful restore path: unlock the panels, close the progress display
    // and reload the visible panel on the UI thread.
    final Runnable onRestore = () -> {
      SwtUtils.asyncExec(() -> {
        if (SwtUtils.isDisposed(this)) {
          return;
        }
        this.tabFolder.setEnabled(true);
        this.progressDialog.done();
        this.refreshActivePanel();
      });
    };
    // Shared failure handler; it also unlocks the panels and closes the progress display before
    // any error is shown.
    final Consumer<Throwable> onErr = err -> SwtUtils.asyncExec(() -> {
      if (SwtUtils.isDisposed(this)) {
        return;
      }
      this.tabFolder.setEnabled(true);
      this.progressDialog.done();
      // Failures that reach exceptionally from a dependent stage arrive wrapped, so the cause is
      // checked to keep stopped runs silent.
      if (!(err.getCause() instanceof StoppedException)) {
        DialogUtils.showError(this.getShell(),
            "Operation failure.", "Document restore process failed.",
            err);
      }
    });
    final ActionId selected = entry.entry.getAction();
    final ChangeType meta = entry.entry.getMeta();
    // The row's state decides the path: NOT_DEFINED scans for conflicts first, NO_CONFLICTS
    // restores at once, and CONFLICTS_EXIST needs a cached scan result.
    if (entry.state == ActionState.NOT_DEFINED) {
      this.tabFolder.setEnabled(false);
      this.showRestoreProgress();
      final BatchJob ent = new BatchJobBuilder()
        .withConfig(cfg)
        .withConnection(this.connection2)
        .withAction(selected)
        .withMeta(meta)
        .build();
      this.restoreOperation = new BatchExecution(ent);
      // When the scan finishes, its result is cached; an empty history set leads straight to a
      // plain restore, while a non-empty one needs a resolution.
      this.restoreOperation.start().thenAccept(r -> {
        final HistorySet set = r.getHistory();
        this.entryCache.store(r);
        if (!set.isEmpty()) {
          SwtUtils.asyncExec(() -> {
            // With the tab folder visible the user resolves conflicts in a dialog right away;
            // otherwise the work is handed to restoreManager to be shown later.
            if (this.getTabItem().getTabFolder().isVisible()) {
              final ConflictResolutionDialog dialog = new ConflictResolutionDialog(
                  this.getShell(), this.getDefaultTitle(),
                  this.connection2, leftCfg, rightCfg, r,
                  this.getTabItem());
              // The dialog's apply mode, strategy and three result sets decide how the conflicting
              // documents are written back.
              if (dialog.open() == Window.OK) {
                this.restoreManager
                    .restoreResolved(meta, selected,
                        dialog.getApplyMode(),
                        dialog.getStrategy(),
                        dialog.getThirdResults(),
                        dialog.getSecondResults(),
                        dialog.getFirstResults())
                    .thenAccept(s -> {
                      this.removeEntry(selected);
                      onRestore.run();
                    }).exceptionally(e -> {
                      onErr.accept(e);
                      return null;
                    });
              } else {
                // Cancelling the dialog ends the operation without restoring, so the panels are
                // unlocked and the progress display is closed.
                this.tabFolder.setEnabled(true);
                this.progressDialog.done();
              }
            } else {
              final ViewParams vp = new ViewParams(
                  this, leftCfg, rightCfg, cfg, set, onRestore, onErr,
                  selected, meta);
              // The pending flag is set before scheduling so restoreManager knows this request is
              // waiting.
              this.restoreManager.setPending(true);
              this.restoreManager.schedule(vp);
            }
          });
        } else {
          // Without conflicts no dialog is needed, so the restore runs straight away.
          this.restoreManager.restore(selected, meta)
              .thenAccept(s -> {
                this.removeEntry(selected);
                onRestore.run();
              }).exceptionally(e -> {
                onErr.accept(e);
                return null;
              });
        }
      }).exceptionally(e -> {
        onErr.accept(e);
        return null;
      });
    } else if (entry.state == ActionState.NO_CONFLICTS) {
      // A row already known to be free of conflicts skips both the scan and the dialog.
      this.tabFolder.setEnabled(false);
      this.showRestoreProgress();
      this.restoreManager.restore(selected, meta).thenAccept(s -> {
        this.removeEntry(selected);
        onRestore.run();
      }).exceptionally(e -> {
        onErr.accept(e);
        return null;
      });
    } else if (entry.state == ActionState.CONFLICTS_EXIST) {
      // This path needs the scan result a panel or an earlier restore cached; reloadAll clears it,
      // and a miss stops here before any progress is shown.
      final Optional<BatchJob> cachedRes = this.entryCache
          .find(selected);
      if (cachedRes.isEmpty()) {
        DialogUtils.showWarning(getShell(), "Stale data",
            "Current conflict resolution info is stale. You need to refresh it.");
        return;
      }
      final BatchJob ent = cachedRes.get();
      // The dialog opens before the panels are locked, so declining it leaves the tab unchanged.
      final ConflictResolutionDialog dialog = new ConflictResolutionDialog(
          this.getShell(), this.getDefaultTitle(), this.connection2,
          leftCfg, rightCfg, ent, this.getTabItem());
      if (dialog.open() == Window.OK) {
        this.tabFolder.setEnabled(false);
        this.showRestoreProgress();
        this.restoreManager.restoreResolved(meta, selected,
            dialog.getApplyMode(), dialog.getStrategy(),
            dialog.getThirdResults(), dialog.getSecondResults(),
            dialog.getFirstResults()).thenAccept(s -> {
              this.removeEntry(selected);
              onRestore.run();
            }).exceptionally(e -> {
              onErr.accept(e);
              return null;
            });
      }
    }
    // Runs while the asynchronous work may still be going, so the buttons reflect whether
    // restoreManager reports it as running.
    this.updateToolbarState();
  }

  /**
   * Displays a progress dialog while restoring documents.
   */
  private void showRestoreProgress() {
    // The indicator attaches to the splitter's parent so it covers both the table and the lower
    // panels.
    this.progressDialog = new ProgressIndicator(
        this.splitter.getParent());
    this.progressDialog.report("Documents restoring");
    // The running task is only stopped after the user confirms; restored documents stay, and the
    // history entry is kept.
    this.progressDialog.setCancelListener(event -> {
      final boolean confirmed = DialogUtils.askRememberedOkCancel(this.getShell(),
          "Interrupt restore operation",
          "Interrupting the document restore operation will stop the running task. The documents that have\n"
              + "already been restored will not be rolled back, and the Collection History entry will be kept.\n\n"
              + "Do you want to interrupt anyway?",
          "Interrupt");
      if (confirmed) {
        // The conflict scan is cancelled only if it is still in progress, but restoreManager is
        // always interrupted.
        if (this.restoreOperation != null && !this.restoreOperation.isDone()) {
          this.restoreOperation.cancel();
        }
        this.restoreManager.interrupt();
        this.tabFolder.setEnabled(true);
        this.progressDialog.done();
        this.updateToolbarState();
      }
    });
  }

  /**
   * Returns {@code true} if 'delete' operation currently running for
   * the given collection.
   *
   * @return {@code true} for running operation, otherwise {@code false}
   */
  private boolean isDeleteRunning() {
    // Looks up by collection name only, through OperationTracker.
    return OperationTracker.isDeleteRunning(collectionName);
  }

  private void showOperationError() {
    DialogUtils.showWarning(this.getShell(),
        "Operation Error", "Current operation can not be executed, " +
        "because of ongoing 'delete' operation from the collection '" +
            this.collectionName + "'");
  }

  /**
   * Returns selected entry or `null`
   *
   * @return the currently selected history item
   * or {@code null} if item not selected.
   */
  private HistoryRow getSelectedEntry() {
    // Only the first selected row counts; null when nothing is selected.
    final TableItem[] selection = this.historyTable.getSelection();
    if (selection.length == 0) {
      return null;
    }
    return (HistoryRow)selection[0].getData();
  }

  /**
   * Creates the given tab.
   *
   * @param tabItem
   *        The tab item for this tab
   * @param findHost
   *        the {@link FindPanelHost} for this tab
   * @param connection
   *        The Mongo connection to use
   * @param databaseName
   *        The database name in which the collection is contained
   * @throws TimeoutException if an operation times out
   */
  private void initialize(final ContainerTabItem tabItem,
    final FindPanelHost findHost,
    final OpenConnection connection,
    final String databaseName) throws TimeoutException, StoreException {
    // The tab item shows this content before anything else is built, and closing the item is
    // handled by TabDisposeListener.
    tabItem.setControl(this);
    tabItem.setText("Collection History");
    tabItem.addDisposeListener(new TabDisposeListener(this));
    this.refreshTitle();
    // This tab registers for connection notices such as onQueryResult and unregisters when
    // disposed.
    AppWindow.getInstance().getConnectionObservers().add(this);
    this.addDisposeListener(event -> {
      AppWindow.getInstance().getConnectionObservers().remove(this);
    });
    // The history store must exist before createHistoryTable and createDocumentsPanels, because
    // both use it while building.
    this.historyService = new EncryptedCache(
        new FileNameBuilder(this.getConnection(), databaseName), 3L,
        TimeUnit.SECONDS);
    // Created before the table because updateToolbarState reads restoreManager.
    this.restoreManager = new RestoreManager(
        this, findHost, connection, databaseName);
    final Composite parent = new Composite(this, SWT.NONE);
    parent.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).build());
    this.createCollectionSelector(parent);
    SwtUtils.createSeparator(parent);
    this.splitter = new SplitPane(parent,
        SWT.VERTICAL);
    this.splitter.setLayoutData(
        GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    this.splitter.setSashWidth(SwtUtils.scale(8));
    final Composite left = new Composite(this.splitter, SWT.NONE);
    left.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
    left.setLayout(GridLayoutBuilder.swtDefaults().extendedMargins(8, 8, 0, 0).build());
    // The toolbar is built before the table because the table's shortcuts read the toolbar items
    // when they are bound.
    this.createToolbar(left);
    this.createHistoryTable(left);
    // Built after the table; the table's selection listener reads tabFolder only when the user
    // makes a selection, so that order is fine.
    this.createDocumentsPanels(this.splitter);
    // The table and the lower panels start with equal shares of the split.
    this.splitter.setWeights(new int[] { 50, 50 });
    // Watches the outer tab folder's selection together with the connection.
    this.getTabFolder2()
        .addSelectionListener(new RestoreSelectionListener(this, connection));
    // Becomes the top card, which covers the reload prompt when this is called from reload.
    this.cardLayout.topControl = parent;
    this.layout(true, true);
    this.updateToolbarState();
  }

  /**
   * Creates a UI for the tab, that cannot be used for current connection,
   * because it's shared connection.
   */
  private void createNotAvailablePanel() {
    // Empty labels above and below the icon and the message take the spare height, which keeps the
    // message centred vertically.
    final Composite parent = new Composite(this, SWT.NONE);
    parent.setLayout(GridLayoutBuilder.fillDefaults().build());
    parent.setLayoutData(
        GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    new Label(parent, SWT.NONE).setLayoutData(
        GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    final Label imageLabel = new Label(parent, SWT.NONE);
    imageLabel.setImage(ImageRegistry.get(IconName.Info));
    GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER)
        .grab(false, false).applyTo(imageLabel);

    final Label text = new Label(parent, SWT.WRAP);
    text.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER)
        .grab(true, false).build());
    text.setAlignment(SWT.CENTER);
    text.setText(
        "Collection History is not available for shared connections.");
    text.pack();
    parent.layout();

    // This card is shown, and reload is never offered from it.
    this.cardLayout.topControl = parent;

    new Label(parent, SWT.NONE).setLayoutData(
        GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
  }

  /**
   * Creates a UI offering to reload the tab after a session restore.
   */
  private void createSessionRestorePanel() {
    final Composite parent = new Composite(this, SWT.NONE);
    parent.setLayout(GridLayoutBuilder.fillDefaults().build());
    parent.setLayoutData(
        GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    new Label(parent, SWT.NONE).setLayoutData(
        GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    final Label imageLabel = new Label(parent, SWT.NONE);
    imageLabel.setImage(ImageRegistry.get(IconName.Info));
    GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER)
        .grab(false, false).applyTo(imageLabel);

    final Label text = new Label(parent, SWT.WRAP);
    text.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER)
        .grab(true, false).build());
    text.setAlignment(SWT.CENTER);
    text.setText(
        "Session restore did not save the results of the current Collection History "
            + "as the original data set may be too large or outdated. You may reload "
            + "this Collection History again to display updated results.");
    text.pack();
    // The button lets a restored tab build its live view once its connection has been found.
    this.reloadButton = new Button(parent, SWT.PUSH);
    this.reloadButton.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false)
        .align(SWT.CENTER, SWT.CENTER)
        .build());
    this.reloadButton.setText("Reload Collection History");
    this.reloadButton.setEnabled(true);
    // The listener is expected to call reload; it fails with IllegalStateException while
    // connection2 is still null.
    this.reloadButton.addSelectionListener(new OpenCollectionHistoryListener(this));
    parent.layout();

    this.cardLayout.topControl = parent;

    new Label(parent, SWT.NONE).setLayoutData(
        GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
  }

  /**
   * Reloads this tab to show its original contents
   * when loaded from restored session.
   *
   * @throws TimeoutException if an operation times out
   * @throws StoreException when loading the history failed
   * @throws IllegalStateException when reloading session before
   *         the connection is created
   */
  final void reload() throws TimeoutException, StoreException, IllegalStateException {
    // connection2 is filled in by the deferred lookup in the saved-state constructor; before that,
    // or when no connection matched, reloading is refused.
    if (this.connection2 == null) {
      throw new IllegalStateException("Mongo connection is not ready yet.");
    }
    // Builds the live view over the reload card by making a new top card.
    this.initialize(this.getTabItem(), this.findHost, this.connection2,
        this.databaseName);
  }

  /**
   * Converts tab's state to a map presentation.
   *
   * @return tab's state as a map.
   */
  private Map toMap() {
    // Keys must match those read in the saved-state constructor.
    final Map result = new LinkedHashMap();
    result.put("databaseName", this.databaseName);
    result.put("collectionName", this.collectionName);
    // Without a connection the tab is recorded as not shared, so restoring it shows the reload
    // prompt.
    result.put("isConnectionShared", this.connection2 != null ?
      TelemetryHelper.isShared(this.connection2.getUuid()) : false);
    return result;
  }

  /**
   * Looks up the connection whose {@link UUID} is stored in the saved state;
   * disables the tab content if no such connection exists.
   *
   * @param sec the {@link SavedState} for this tab
   * @param s the key that holds the connection's {@link UUID}
   * @return the {@link OpenConnection} whose {@link UUID} matched or null
   */
  private OpenConnection readConnection(final SavedState sec, final String s) {
    // UUID.fromString throws if the stored value is missing or not a valid UUID.
    final UUID uuid = UUID.fromString((String)sec.get(s));
    final OpenConnection con = AppWindow.getInstance().getConnectionManager().loadConnection(uuid, false);
    if (con != null) {
      return con;
    }
    // With no matching connection the content is disabled, and connection2 stays null, which later
    // blocks reload.
    this.disableContent();
    return null;
  }

  /**
   * Creates the tab when restoring from live session.
   *
   * @param tabState
   *        Previously saved state for the tab to recreate
   * @param bundle
   *        The context containing pre-existing objects used to create
   *        the tab
   * @throws StoreException when loading the history failed
   * @throws TimeoutException if an operation times out
   */
  CollectionHistoryTab(final HistoryTab tabState,
                       final TabContext bundle) throws StoreException, TimeoutException {
    // Each value is cast to the type the state is expected to hold; when "isConnectionShared" is
    // missing, the reload prompt is shown.
    this(
      (Composite)bundle.get("parent"),
      (ContainerTabItem)bundle.get("tabItem"),
      AppWindow.getInstance().getWindowContext(),
      (String)((Map)tabState.get("CollectionHistoryTabState")).get("databaseName"),
      (String)((Map)tabState.get("CollectionHistoryTabState")).get("collectionName"),
        (Boolean)((Map)tabState.get("CollectionHistoryTabState")).getOrDefault("isConnectionShared", false));
    // Setting the stored id first lets saveState write it back even while connection2 is null.
    this.setConnectionId(UUID.fromString((String) tabState.get("sourceConnectionId")));
    // The lookup waits until construction has finished; its result, which may be null, becomes
    // connection2.
    this.runDeferred(() -> this.connection2 = this.readConnection(tabState, "sourceConnectionId"));
    this.layout(true, true);
  }
}
