/*
 * Collection results view that pages through the documents of a find or aggregation cursor, with a
 * toolbar of document actions, a last-page button and an optional export entry. The constructor
 * builds the toolbar, then the ResultsView, then binds shortcuts, context menu and tooltips;
 * setQuery or loadView records the query and loads the first page. Page requests go to the
 * controller with this view as the callback, and loadRange decides between re-showing rows cached
 * in pageBuffer and fetching from the server. The inherited busy flag blocks overlapping loads,
 * and loading and awaitingResult mark a request in flight.
 */
package app.utils.docsview;

import com.mongodb.client.MongoCursor;

import java.time.Duration;
import java.time.LocalDateTime;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.CloseEvent;
import app.utils.DocumentQuery;
import app.utils.DocumentUtils;
import app.utils.ExportTextBuilder;
import app.utils.Feature;
import app.utils.ResultCallback;
import app.utils.SearchableTab;
import t3.utils.preferences.AppPreferences;
import t3.utils.views.ViewLayout;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import t3.utils.an.StateHelper;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.aq.tabfolder.TabFolderContainer;
import t3.utils.query.AggregateQuery;
import t3.utils.query.CursorQuery;
import t3.utils.query.FindQuery;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import app.utils.document.RichDocument;
import t3.utils.export.wizard.ExportWizardSetup;
import t3.utils.export.dialogs.wizard.common.ExportOptions;
import t3.utils.export.dialogs.wizard.common.ExportPresets;
import t3.utils.export.items.AggregateQueryItem;
import t3.utils.export.items.ExportCursorItem;
import t3.utils.export.items.ExportQuerySettings;
import t3.utils.collectionview.FindPanelHost;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.PopupShells;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.dialogs2.PageContext;
import t3.utils.timing.Timers;
import t3.utils.editor.code.QueryFormatter;
import t3.utils.json.JsonFormatter;
import t3.utils.w.JsonEditorPanel;

public class LiveCollectionView extends DocsView implements SearchableTab, HelperProvider {
  /**
   * Query whose cursor feeds the pages; replaced by setQuery and read by createReader,
   * loadDocuments and loadRange.
   */
  private CursorQuery dataSource = null;
  /**
   * Optional query that export prefers over dataSource when set; setQuery stores it and loadView
   * clears it to null.
   */
  private CursorQuery pendingSource = null;
  /**
   * Formatted JSON of the last applied find query, starting as an empty object; returned by
   * getJsonContent.
   */
  private String jsonContent = "{}";
  /**
   * Control that receives focus at the next applyResult call and is then forgotten.
   */
  private Control focusControl = null;
  /**
   * When true, the context menu gains an Export Documents entry; stays false until
   * setExportEnabled is called.
   */
  private boolean exportEnabled = false;
  protected ConnectionManager connectionManager;
  private ToolItem lastPageItem;

  // -------------------------------------------------------------------------
  // Toolbar items
  // -------------------------------------------------------------------------
  protected ToolItem navItem;

  private ToolItem addDocumentItem;
  private ToolItem viewDocumentItem;
  private ToolItem editDocumentItem;
  private ToolItem updateDialogItem;
  private ToolItem deleteDialogItem;
  private ToolItem searchItem;
  /**
   * Built with the maximum field length from the preferences and used to format jsonContent.
   */
  private QueryFormatter jsonFormatter;

  // -------------------------------------------------------------------------
  // Constructor
  // -------------------------------------------------------------------------
  public LiveCollectionView(Composite parent, DocsViewType viewFrame, FindPanelHost dataSource,
      OpenConnection connection, ViewLayout modeToSelect, Feature feature) {
    super(parent, SWT.NONE, dataSource, feature);
    setConnection(connection);
    // Page size comes from the server settings when the connection sets its own, otherwise from
    // the global preferences.
    pageSize = (connection == null || connection.getSettings().usesDefaultPageSize())
        ? AppPreferences.getInstance().defaultPageSize()
        : connection.getSettings().getPageSize();
    // Clipboard and connection manager come from the find panel host passed in as dataSource, not
    // from the connection.
    clipboard = dataSource.getClipboard();

    connectionManager = dataSource.getConnection();
    int maxFieldLength = AppPreferences.getInstance().maxFieldLength();
    jsonFormatter = new QueryFormatter(maxFieldLength);

    setLayout(GridLayoutBuilder.create().build());

    registerView(this);

    // Building toolbar
    createToolBar();

    // Building found documents panel
    ResultsView tmpResults = new ResultsView(this, viewFrame, this, dataContext);
    results = tmpResults;
    GridData gd = GridDataBuilder.createWide().align(SWT.FILL, SWT.FILL).span(1, 1).fill(true, true).build();
    results.setLayoutData(gd);
    // The initial format comes from the global preferences; the requested layout is passed here
    // and again to setViewMode below.
    results.initWithFormat(true, true, false, modeToSelect,
        AppPreferences.getInstance().defaultFormat());

    results.setFocusListener(focusListener);

    bindCopyShortcuts(this);

    bindContextMenu(this);

    setViewMode(modeToSelect);

    initializeViews();

    bindTooltips(this);
  }

  @Override
  protected void addNavigationItems() {
    super.addNavigationItems();

    navContainer.add(SwtUtils.createSeparator(navBar, 4));

    // Starts disabled; updateItemStates and setEnabledState turn it on only while the last page
    // has not been reached.
    lastPageItem = new ToolItem(navBar, SWT.PUSH);
    lastPageItem.setImage(ImageRegistry.get(IconName.LastPage));
    lastPageItem.setToolTipText("Show last page of results");
    lastPageItem.addSelectionListener(new LastPageListener(this));
    lastPageItem.setEnabled(false);
  }

  // -------------------------------------------------------------------------
  // Tool bar creation
  // -------------------------------------------------------------------------
  protected void createToolBar() {
    toolbarHost.setLayout(PopupShells.createZeroMarginLayout(2));
    SwtUtils.setLayoutData(toolbarHost,
        GridDataBuilder.create().indent(8, 16).align(SWT.FILL, SWT.CENTER).fill(false, false)
            .build());

    final ToolBar toolBar = (ToolBar) WidgetFactory2.TOOLBAR.createToolBar(toolbarHost);
    toolBar.setLayoutData(GridDataBuilder.createWide().align(SWT.FILL, SWT.CENTER)
        .fill(false, false).build());

    // The previous-page item may be absent, so its listener is attached only when an item is
    // returned.
    ToolItem viewItem = createPreviousItem(toolBar);
    if (viewItem != null) {
      viewItem.addSelectionListener(new PreviousPageListener(this));
    }

    // Each document action starts disabled and is switched on later by updateItemStates.
    addDocumentItem = new ToolItem(toolBar, SWT.PUSH);
    addDocumentItem.setImage(ImageRegistry.get(IconName.DocumentAdd));
    ShortcutBinder.setTooltipDefault(addDocumentItem, "Add Document",
        CommandId.MAIN_MENU_COLLECTION_INSERT_DOCUMENT);
    addDocumentItem.addSelectionListener(new AddDocumentListener(this));
    addDocumentItem.setEnabled(false);

    viewDocumentItem = new ToolItem(toolBar, SWT.PUSH);
    viewDocumentItem.setImage(ImageRegistry.get(IconName.DocumentView));
    ShortcutBinder.setTooltipDefault(viewDocumentItem, "View Document",
        CommandId.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT);
    viewDocumentItem.addSelectionListener(new ViewDocumentListener(this));
    viewDocumentItem.setEnabled(false);

    editDocumentItem = new ToolItem(toolBar, SWT.PUSH);
    editDocumentItem.setImage(ImageRegistry.get(IconName.DocumentEdit));
    ShortcutBinder.setTooltipDefault(editDocumentItem, "Edit Document",
        CommandId.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT);
    editDocumentItem.addSelectionListener(new EditButtonListener(this));
    editDocumentItem.setEnabled(false);

    updateDialogItem = new ToolItem(toolBar, SWT.PUSH);
    updateDialogItem.setImage(ImageRegistry.get(IconName.ShowUpdateDialog));
    ShortcutBinder.setTooltipDefault(updateDialogItem, "Show update dialog",
        CommandId.MAIN_MENU_COLLECTION_UPDATE_DIALOG);
    updateDialogItem.addSelectionListener(new RefreshPanelListener(this));
    updateDialogItem.setEnabled(false);

    deleteDialogItem = new ToolItem(toolBar, SWT.PUSH);
    deleteDialogItem.setImage(ImageRegistry.get(IconName.ShowRemoveDialog));
    ShortcutBinder.setTooltipDefault(deleteDialogItem, "Show delete dialog",
        CommandId.MAIN_MENU_COLLECTION_REMOVE_DIALOG);
    deleteDialogItem.addSelectionListener(new DeleteDialogListener(this));
    deleteDialogItem.setEnabled(false);

    setItemsEnabled(
        addDocumentItem, deleteDialogItem, editDocumentItem,
        updateDialogItem);

    // Find item
    searchItem = createSearchItem(toolBar);
  }

  // -------------------------------------------------------------------------
  // Found documents management
  // -------------------------------------------------------------------------

  public void loadView(OpenConnection connection, CursorQuery dataSource) {
    setQuery(connection, dataSource, null);
  }

  public void setQuery(OpenConnection connection, CursorQuery dataSource, CursorQuery pendingSource) {
    setConnection(connection);
    this.dataSource = dataSource;
    this.pendingSource = pendingSource;
    databaseName = dataSource.getDatabaseName();
    collectionName = dataSource.getCollectionName();
    // Every new query restarts at the first page: the current page size as limit and a skip of 0.
    loadDocuments(pageSize, 0);
  }

  @Override
  public void updateItemStates() {
    super.updateItemStates();
    // Each item is checked for disposal because state updates can arrive after the widgets are
    // gone.
    if (!SwtUtils.isDisposed(lastPageItem)) {
      lastPageItem.setEnabled(!isLastPageReached());
    }

    if (!SwtUtils.isDisposed(addDocumentItem)) {
      addDocumentItem.setEnabled(true);
    }

    if (!SwtUtils.isDisposed(viewDocumentItem)) {
      viewDocumentItem.setEnabled(true);
    }

    if (!SwtUtils.isDisposed(editDocumentItem)) {
      editDocumentItem.setEnabled(true);
    }

    if (!SwtUtils.isDisposed(updateDialogItem)) {
      updateDialogItem.setEnabled(true);
    }

    if (!SwtUtils.isDisposed(deleteDialogItem)) {
      deleteDialogItem.setEnabled(true);
    }

    if (!SwtUtils.isDisposed(searchItem)) {
      // Search availability follows the visible layout: tree and table views need their feature
      // flags, and any other layout always allows search.
      if (results.isTreeViewShown()) {
        searchItem.setEnabled(AppInfo.hasFeature(Feature.TREE_VIEW_SEARCH));
      } else {
        if (results.isTableViewShown()) {
          searchItem.setEnabled(AppInfo.hasFeature(Feature.TABLE_VIEW_SEARCH));
        } else {
          searchItem.setEnabled(true);
        }
      }
    }
    if (!SwtUtils.isDisposed(readOnlyToggle)) {
      updateReadOnly(isReadOnly());
    }
  }

  @Override
  public void setEnabledState(boolean flag) {
    super.setEnabledState(flag);
    if (!SwtUtils.isDisposed(lastPageItem)) {
      // Disabling always wins; enabling still leaves the button off while the last page is already
      // shown.
      lastPageItem.setEnabled(flag && !isLastPageReached());
    }
  }

  @Override
  public void loadDocuments(int limit, int skip) {
    // Returns silently when no load is possible, but tells the user when a previous operation is
    // still busy.
    if (!canLoad()) {
      return;
    }

    if (busy) {
      DialogUtils.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    beginLoad();

    try {
      clearStateForLoad();

      setEnabledState(false);
      // Restarts the elapsed timer from zero at the current time and stops its handle when the
      // view is disposed.
      if (!timer.isDisposed()) {
        timer.setElapsed(Duration.ZERO, false);
        LocalDateTime now = LocalDateTime.now();
        timer.setStartTime(now);
        timerHandle = Timers.start(timer, now);
        addDisposeListener((DisposeEvent event) -> {
          Timers.stop(timerHandle);
        });
      }
      // The page request goes to the controller with this view as the callback, and its future is
      // tracked.
      trackFuture(controller.loadPage(connection(), dataSource, limit, skip, this));

      // endLoad runs as soon as the request has been issued, not when the documents arrive.
      endLoad();

    } catch (Exception e) {
      setEnabledState(true);
      endLoad();
      DialogUtils.showError(getShell(), "Retrieve Documents", "Couldn't retrieve documents", e);
      return;
    }

    // loading and awaitingResult stay true after this method returns, and the status line reports
    // that reading is in progress.
    showStatus("Reading documents", false, false);
    loading = true;
    awaitingResult = true;
  }

  @Override
  protected boolean isPagingEnabled() {
    return true;
  }

  @Override
  public DocumentHandle createReader(boolean root, ResultCallback callback) {
    return controller.streamQuery(dataSource, this, callback);
  }

  final void showLastPage() {
    // Without paging, the last page starts at the page boundary at or below the last cached index:
    // index 237 with page size 50 gives 237/50 = 4, so start 200 and loadRange(200, 50). With
    // paging, loadDocuments receives a skip of -1.
    if (!isPaged()) {
      int pageStart = Math.max(0, (pageBuffer.getLastCachedIndex() / pageSize) * pageSize);
      loadRange(pageStart, pageSize);
    } else {
      loadDocuments(pageSize, -1);
    }
  }

  @Override
  public void loadRange(int globalStart, int globalEnd) {
    if (busy) {
      DialogUtils.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    // A range already held in pageBuffer is re-shown without a server call.
    if (pageBuffer.containsRange(globalStart, globalEnd)) {
      reload(globalStart, globalEnd);
      return;
    }

    // A range that starts before the cache, or a cache that hasn't reached the total count,
    // triggers a normal load with globalEnd as limit and globalStart as skip.
    if (pageBuffer.getFirstCachedIndex() > globalStart) {
      loadDocuments(globalEnd, globalStart);
    } else if (pageBuffer.getLastCachedIndex() + 1 < totalCount()) {
      loadDocuments(globalEnd, globalStart);
    } else if (isFullyLoaded()) {
      reload(globalStart, globalEnd);
    } else if (!isPaged()) {
      loadDocuments(globalEnd, globalStart);
    } else {
      // Paged and partly missing: the missing count becomes outerStart and size is start plus end
      // minus that count, so start 100, end 150 and 30 missing give skip 100 and size 220.
      int outerStart = pageBuffer.getMissingCount(globalStart, globalEnd);
      int skip = globalStart;
      int size = globalStart + globalEnd - outerStart;
      setEnabledState(false);
      DocumentHandle handle = controller.streamPage(connection(),
          dataSource, skip, size, outerStart, this);
      // A null handle means nothing was started, so the controls are re-enabled and no loading
      // state is set.
      if (handle == null) {
        setEnabledState(true);
        return;
      }
      trackFuture(handle);
      showStatus("Reading documents", false, false);
      loading = true;
      awaitingResult = true;
    }
  }

  @Override
  protected void currentSelectionApply() {
    // A pending selection takes priority; otherwise the current selection is re-applied and the
    // results cleared, except while a result is awaited and the shell is inactive.
    if (pendingSelection != null) {
      selector.select(pendingSelection.getSelection());
    } else {
      if (currentSelection() != null) {
        if (awaitingResult) {
          if (!SwtUtils.isActive(getShell())) {
            return;
          }
        }
        selector.select(currentSelection());
        clearResults();
      }
    }
  }

  public void setFocusControl(Control associatedControl) {
    this.focusControl = associatedControl;
  }

  @Override
  public void applyResult(DocumentQuery result, boolean foreground) {
    super.applyResult(result, foreground);
    // Only find queries contribute JSON; other query types reset jsonContent to a formatted empty
    // object, and a null result keeps the previous text.
    if (result != null) {
      String json = "{}";
      if (result.getQuery() instanceof FindQuery) {
        FindQuery find = ((FindQuery) result.getQuery());
        json = find.toJson();
      }
      jsonContent = jsonFormatter.format(json);
    }

    // Focus is handed over once, and the reference is then dropped.
    if (focusControl != null && !focusControl.isDisposed()) {
      focusControl.setFocus();
      focusControl = null;
    }
  }

  public void showDocument(RichDocument document) {
    results.setDocument(document);
  }

  public void showEmptyDocument() {
    showDocument(RichDocument.empty());
    // Shows an empty document and resets the page index to 0.
    setPage(0);
  }

  @Override
  public String getJsonContent() {
    return jsonContent;
  }

  @Override
  protected void addExportMenuItem(Menu menu, FieldContext fieldContext) {
    super.addExportMenuItem(menu, fieldContext);
    // The extra separator and Export Documents entry appear only after setExportEnabled(true).
    if (exportEnabled) {
      new MenuItem(menu, SWT.SEPARATOR);
      MenuItem item = new AcceleratorMenuItem(menu, SWT.PUSH);
      item.setText("Export Documents");
      item.setImage(exportIcon);
      item.addSelectionListener(new ExportDocumentsListener(this));
    }
  }

  public void setExportEnabled(boolean exportEnabled) {
    this.exportEnabled = exportEnabled;
  }

  @Override
  public void exportDocuments() {
    ExportOptions options = null;
    String queryText = "";

    // The pending query, when set, is exported instead of the one being shown.
    CursorQuery willDisplay = (null != pendingSource) ? pendingSource : dataSource;
    if (willDisplay == null) {
      // With neither query set, the method logs here and then returns at the null options check
      // below.
      Logger.error("Failed sanity check");
    } else if (willDisplay instanceof FindQuery) {
      FindQuery source = (FindQuery) willDisplay;
      // A missing filter, projection or sort becomes an empty string.
      String filter = (source.getFilter() == null) ? "" : DocumentUtils.format(source.getFilter());
      String project = (source.getProjection() == null) ? "" : DocumentUtils.format(source.getProjection());
      String sort = (source.getSort() == null) ? "" : DocumentUtils.format(source.getSort());
      // queryText first holds only the formatted filter for the query settings, then is replaced
      // by the full query text used for the selection export below.
      queryText = JsonFormatter.format(filter, source.getFlags());

      options = ExportPresets.presetFindQuery();
      options.collectionView = new ExportQuerySettings(this.connection().getId(), databaseName, collectionName,
          queryText, project, sort,
          source.getSkip(),
          source.getLimit(),
          source.isAllowDiskUse(),
          DocumentUtils.collationToText(source.getCollation()));
      queryText = ExportTextBuilder.build(collectionName, queryText, project, sort, source.getSkip(),
          source.getLimit(),
          source.isAllowDiskUse(),
          source.getCollation());

    } else if (willDisplay instanceof AggregateQuery) {
      AggregateQuery source = (AggregateQuery) willDisplay;
      // Aggregations export their pipeline stages and options; the displayed text is built from
      // the pipeline, options and flags texts.
      options = ExportPresets.presetAggregationQuery();
      options.collectionView = new AggregateQueryItem(this.connection().getId(), source.getDbName(),
          source.getCollectionName(), source.getStages(), source.getOptions());
      queryText = ExportTextBuilder.build(collectionName, source.getPipelineText(), source.getOptionsText(),
          source.getFlagsText());

    }
    // Query types other than find and aggregate produce no options, so no wizard opens.
    if (options == null) {
      return;
    }

    // Selected nodes offer the selected-documents export, gated by its feature flag whenever the
    // wizard asks.
    if (!results.getSelectedNodes().isEmpty()) {
      options.selectedDocumentsAvailable = () -> AppInfo.hasFeature(Feature.EXPORT_SELECTED_DOCUMENTS);
      options.listener = new t3.utils.export.items.ExportListener(results.getSelectedNodes(),
          getSession(), this.connection().getId(), databaseName, collectionName);
    }

    // The query's cursor is reused only while it is still open; otherwise the cursor item gets
    // null.
    if (resultDocument != null && !resultDocument.getSelection().getDocuments().isEmpty()) {
      MongoCursor cachedCursor = null;
      if (willDisplay.isOpen()) {
        cachedCursor = willDisplay.getCursor();
      }
      options.selectionView = new ExportCursorItem(queryText, resultDocument.getSelection().getDocuments(), cachedCursor,
          getSession(), this.connection().getId(), databaseName, collectionName);
      options.currentCursorAvailable = () -> AppInfo.hasFeature(Feature.EXPORT_CURRENT_CURSOR);
    }

    // export collection
    options.treeView = new t3.utils.export.items.CollectionItem(this.connection().getId(), databaseName, collectionName);

    ExportWizardSetup setup = new ExportWizardSetup(options);
    PageContext d = new PageContext(getShell(), setup);
    // The wizard is opened in the active tab folder only when the dialog returns 0.
    if (d.open() == 0) {
      ContainerTabFolder tabFolder = TabFolderContainer.getManager(getShell()).getActiveFolder();
      AppWindow.getInstance().openWizard(setup.getSelectedItems(), setup.getFormat(), "T3WizardDialog", tabFolder);
    }
  }

  @Override
  public void confirmClose(CloseEvent event) {
    // Prompts only when an editor has unsaved changes. discardChanges runs on that editor once
    // closing is confirmed.
    Pair<JsonEditorPanel, Integer> result = unsavedEditors();
    JsonEditorPanel jsonEditor = result.getFirst();
    int count = result.getSecond();
    // Without an unsaved editor the event is left untouched.
    if (jsonEditor != null) {
      String message;
      String button;
      // The count only chooses singular or plural wording and the button label.
      if (count == 1) {
        message = "editor has";
        button = "Discard Unsaved Changes";
      } else {
        message = "editors have";
        button = "Discard All Unsaved Changes";
      }
      int confirm = DialogUtils.showDialog(jsonEditor.getShell(), "JSON",
          count + " JSON " + message + " unsaved changes.",
          3, new String[] { button, "Cancel Closing" }, 0);
      // Index 1 is Cancel Closing; any other answer discards the editor's changes and lets the
      // close continue.
      if (confirm == 1) {
        event.cancelled = true;
      } else {
        jsonEditor.discardChanges();
        event.cancelled = false;
      }
    }
  }

  @Override
  public final StateHelper createHelper() {
    // Returns a new helper on each call.
    return new LiveCollectionHelper(this);
  }

  // -------------------------------------------------------------------------
  // Constants
  // -------------------------------------------------------------------------
  private static final String VIEW_NAME = "LiveCollectionView";

}
