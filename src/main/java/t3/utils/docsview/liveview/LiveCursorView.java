/*
 * Read-only document view fed from an already open MongoDB cursor, read forward page by page.
 * loadRange shows pages held in pageBuffer and refuses pages that lie before the buffer. Otherwise
 * it reads only the missing documents: retrieveNextDocs pulls them on a worker thread, labels them
 * by position and hands them to applyResults on the UI thread. Both threads share the cursor,
 * which is closed once exhausted, on a read error or after stopLoading sets the volatile stopped
 * flag that the worker checks for each document. The context menu can also offer an export built
 * from the query and the remaining cursor.
 */
package t3.utils.docsview.liveview;

import com.mongodb.client.MongoCursor;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.DocumentQuery;
import app.utils.NamedThread;
import app.utils.ResultCallback;
import app.utils.ExportTextBuilder;
import t3.utils.stream.CommandBuilder;
import app.utils.docsview.DocumentHandle;
import app.utils.docsview.ResultScope;
import app.utils.docsview.ResultsView;
import app.utils.docsview.FieldContext;
import app.utils.docsview.DocsView;
import app.utils.docsview.ViewContainer;
import app.utils.docsview.DocsViewType;
import app.utils.document.FieldType;
import app.utils.document.DocNode;
import app.utils.document.RootNode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.aq.tabfolder.TabFolderContainer;
import t3.utils.collectionview.FindPanelHost;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs2.PageContext;
import t3.utils.preferences.AppPreferences;
import t3.utils.views.ViewLayout;
import t3.utils.query.AggregateQuery;
import t3.utils.format.DocumentFormatter;
import t3.utils.sections.SectionAdapter;
import t3.utils.timing.Timers;
import t3.utils.export.wizard.ExportWizardSetup;
import t3.utils.export.dialogs.wizard.common.ExportOptions;
import t3.utils.export.dialogs.wizard.common.ExportPresets;
import t3.utils.export.items.AggregateQueryItem;
import t3.utils.export.items.CollectionItem;
import t3.utils.export.items.ExportCursorItem;
import t3.utils.export.items.ExportListener;
import app.utils.gui.PopupShells;

public abstract class LiveCursorView extends DocsView implements ViewContainer {

  /**
   * Query the cursor was opened for. It builds each DocumentQuery, is streamed by createReader and
   * is paged by retrieveDocuments.
   */
  private final AggregateQuery baseSource;

  /**
   * When not null, export uses this query instead of baseSource.
   */
  private final AggregateQuery overrideSource;

  /**
   * Forward-only source of documents; closeCursor sets it to null, after which no more documents
   * are read.
   */
  private MongoCursor cursor;

  /**
   * Control that gets focus once after the next applyResults, then is cleared.
   */
  private Control focusTarget = null;

  /**
   * Off by default; only when true does the context menu get the "Export Documents" item.
   */
  private boolean exportEnabled = false;

  public void setExportEnabled(boolean exportEnabled)
  {
    this.exportEnabled = exportEnabled;
  }

  /**
   * Written by stopLoading and read by the worker thread for each document, hence volatile.
   */
  private volatile boolean stopped = false;

  /**
   * Optional; run after a stopped load has been finished.
   */
  private Runnable loadCallback;

  private ToolItem searchItem;
  
  protected Label statusLabel;
  protected ToolBar toolBar;
  protected ToolItem toolItem;

  private static final String viewName = "LiveCursorView";

  /** Formats the _id of each document for its label. */
  private final DocumentFormatter idFormatter = new DocumentFormatter();

  public LiveCursorView(Composite parent, DocsViewType source, AggregateQuery query, AggregateQuery overrideQuery, MongoCursor cursor, FindPanelHost clipboardHost, ViewLayout defaultMode, Runnable loadCallback, int pageSize, Feature key) {
    super(parent, SWT.NONE, clipboardHost, key);

    this.loadCallback = loadCallback;
    // Loading is lazy and paged, so pageSize must be set before the first loadRange at the end of
    // the constructor.
    setLazyLoad(true);
    this.pageSize = pageSize;

    this.cursor = cursor;
    this.baseSource = query;
    this.overrideSource = overrideQuery;
    this.clipboard = clipboardHost.getClipboard();

    setLayout(GridLayoutBuilder.createDefault().build());
    registerView(this);

    createToolBar();

    results = new ResultsView(this, source, this, this.dataContext);

    results.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
    results.initWithFormat(false, true, false, defaultMode, AppPreferences.getInstance().defaultFormat()); 
    results.setFocusListener(focusListener);

    bindCopyShortcuts(this);

    bindContextMenu(this);

    setViewMode(defaultMode);

    initializeViews();

    bindTooltips(this);
    afterInit();
    // Requests the first page, indices 0 to pageSize - 1, as soon as the view is built.
    this.loadRange(0, this.pageSize);
  }

  protected void afterInit() {}

  protected void createToolBar() {

    // Two columns: the status label, then the toolbar holding the search item.
    this.toolbarHost.setLayout(PopupShells.createZeroMarginLayout(2));
    
    this.statusLabel = SwtUtils.createLabel(this.toolbarHost, 
        GridDataBuilder.createHinted().hint(8, 16).alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
    
    toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(this.toolbarHost);
    toolBar.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
    
    searchItem = createSearchItem(toolBar);
  }

  @Override
  protected boolean isPagingEnabled() {
    return true;
  }
  
  @Override
  public void setBackground(Color color) {
    super.setBackground(color);
    SwtUtils.setBackground(this.statusLabel, color);
    SwtUtils.setBackground(this.toolBar, color);
  }
  
  @Override
  public void setForeground(Color color) {
    super.setForeground(color);
    SwtUtils.setForeground(this.statusLabel, color);
    SwtUtils.setForeground(this.toolBar, color);
  }
  
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    this.searchItem.setEnabled(enabled);
  }

  @Override
  protected void closeCursor() {

    // Close errors are ignored and the field is cleared in every case, so later hasNextDocument
    // and retrieveNextDocs calls see no cursor.
    if (cursor != null) {

      try {
        cursor.close();
      } catch (Exception ex) {
         // ignore
      } finally {
        cursor = null;
      }
    }
  }

  @Override
  protected boolean canLoadMore() {
    // More pages exist only if the base view allows them and the cursor still has a document.
    return super.canLoadMore() && hasNextDocument();
  }

  @Override
  protected boolean hasNextDocument() {

    if (cursor == null) {
        return false;
    }

    try {
        return cursor.hasNext();
    } catch (Exception ex) {
      closeCursor();
      return false;
    }
  }

  /**
   * Interrupts a pending operation.
   */
  @Override
  protected void stopLoading() {

    // If the shell is not ready the call does nothing, and stopped is not set.
    if (false == SwtUtils.isShellReady(this.getShell())) {
        return;
    }

    // Stops the worker loop before its next document; the worker's UI step then closes the cursor.
    stopped = true;
    finishLoading();

    if (loadCallback != null) {
        loadCallback.run();
    }
  }

  /**
   * Reads up to count documents on a worker thread. skip and limit are only copied into the
   * resulting query; limit is also the index of the first document read, which drives the labels.
   */
  private void retrieveNextDocs(int count, final int skip, final int limit) {

    final DocumentQuery query = new DocumentQuery(baseSource);
    final Display display=this.getDisplay();

    Thread feedThread = new NamedThread(() -> {

        Instant start = Instant.now();
        List<RootNode> docs = new ArrayList<>(count);
        Exception ex = null;

        if (cursor != null) {

            try {
                // The loop ends early when the cursor runs out or stopped is set, so docs may hold
                // fewer than count entries.
                for (int i=0; i < count && cursor.hasNext() && !stopped; i++) {
                    RootNode root = CommandBuilder.fromDocument((Document) cursor.next());
                    // Labelled by its position in the whole result (limit is the position of the
                    // first document read), as the find results are: "(3) {_id : ...}" or "(3)".
                    root.setLabel("(" + (limit + i + 1) + ")" + (root.hasField("_id") ? " {_id : " + idFormatter.format(root.getKeyedChild()) + "}" : ""));
                    docs.add(root);
                    // Posts the running count to the status label after each document read.
                    updateStatusCount(i+1);
                }

                // An exhausted cursor is closed at once, so canLoadMore turns false for the next
                // page.
                if (!cursor.hasNext()) {
                    closeCursor();
                }
            } catch (Exception e) {
                // Documents read before the failure are still applied; the error is reported
                // afterwards on the UI thread.
                ex = new Exception("Could not retrieve the next " + count, e);
            }
        }
        query.setDuration(Duration.between(start, Instant.now()));

        // No UI update is posted once the display is gone.
        if( display.isDisposed() ) return;

        final Exception exception = ex;

        // Everything below runs on the UI thread, because it touches widgets and view state.
        display.asyncExec(() -> {
            query.setSkip(skip);
            query.setLimit(limit);
            query.setHandle(new DocumentHandle());

            docs.forEach(query::add);
            applyResults(query, true);

            // A stop takes precedence over an error: the cursor is closed and loading finished
            // without reporting the error.
            if (stopped) {
                closeCursor();
                finishLoading();
            } else if (exception == null) {
                finishLoading();
            } else {				
                onError("Execution Error", exception);
            }

            // Controls are re-enabled in every branch.
            setEnabledState(true);
        });
    }, "LiveCursorView::retrieveNextDoc");

    // The view is disabled and the status shown before the thread starts, and it stays so for the
    // whole read.
    setEnabledState(false);
    showStatus("Loading...", true, false);
    feedThread.start();
  }

  @Override
  public void loadRange(int skip, int limit) {

    // There are three cases. A fully buffered range is shown from memory. A range starting before
    // the first buffered index is refused, because a forward-only cursor cannot reread it.
    // Otherwise the missing tail is read from the cursor.
    if (pageBuffer.containsRange(skip, limit)) {
        showCachedPage(skip, limit);
    } else if (skip < pageBuffer.getFirstCachedIndex()) {
        MessageDialog.openInformation(getShell(), "Page no longer available",
                "The page is no longer available in memory." + " Please rerun the query.");
    } else {
        if (!canLoad()) {
            return;
        }

        // Example: for skip 50 and limit 50, with getMissingCount returning 20, 20 documents are
        // read. The third argument is 50 + 50 - 20 = 80, the index of the first document read, so
        // they are labelled (81) to (100).
        int missing = pageBuffer.getMissingCount(skip, limit);

        setEnabledState(false);
        retrieveNextDocs(missing, skip, skip + limit - missing);
        // Only while loading is true does updateStatusCount write to the status label.
        loading = true;
    }
  }

  public void updateStatusCount(long iterations)
  {
    // Posted via SwtUtils.runAsync; updates arriving after disposal or once loading is false are
    // dropped.
    SwtUtils.runAsync(() -> {
        if( isDisposed() ) return;
        if( loading == false) return;
        statusLabel.setText( String.format("%s %d", "Documents read:", iterations) );
    });
  }

  /**
   * Adds the export entry to the context menu.
   */
  @Override
  protected void addExportMenuItem(Menu popupMenu, FieldContext context) {
    super.addExportMenuItem(popupMenu, context);

    // Without exportEnabled, only the base class entries are added.
    if (this.exportEnabled) {
      new MenuItem(popupMenu, SWT.SEPARATOR);

      MenuItem export = new AcceleratorMenuItem(popupMenu, SWT.PUSH);
      export.setText("Export Documents");
      export.setImage(exportIcon);		
      export.addSelectionListener(new ExportMenuListener(this));			
    }
  }

  @Override
  public void exportDocuments() {
    ExportOptions exportOptions = ExportPresets.presetAggregationQuery();

    // The override query, when present, supplies the database, collection and pipeline of the
    // export.
    AggregateQuery useQuery = null != this.overrideSource ? this.overrideSource : this.baseSource;

    exportOptions.treeView = new CollectionItem(
        connection().getId(),
        useQuery.getDatabaseName(),
        useQuery.getCollectionName());
    exportOptions.collectionView = new AggregateQueryItem(connection().getId(), useQuery.getDbName(),
        useQuery.getCollectionName(), useQuery.getStages(), useQuery.getOptions());

    // Exporting the selection is offered only if documents are selected, and then also depends on
    // the EXPORT_SELECTED_DOCUMENTS feature.
    if (!results.getSelectedNodes().isEmpty()) {
      exportOptions.selectedDocumentsAvailable = () -> AppInfo.hasFeature(Feature.EXPORT_SELECTED_DOCUMENTS);
      exportOptions.listener = new ExportListener(results.getSelectedNodes(), getSession(), connection().getId(), useQuery.getDatabaseName(), useQuery.getCollectionName());
    }

    // Exporting the current cursor needs loaded documents. The item receives both those documents
    // and the cursor with whatever it has left.
    if (this.resultDocument != null && !resultDocument.getResult().getDocuments().isEmpty()) {

      exportOptions.currentCursorAvailable = () -> AppInfo.hasFeature(Feature.EXPORT_CURRENT_CURSOR);

      exportOptions.selectionView = new ExportCursorItem(ExportTextBuilder.build(useQuery.getCollectionName(), useQuery.getPipelineText(),
          useQuery.getOptionsText(), useQuery.getFlagsText()), this.resultDocument.getResult().getDocuments(),
          this.cursor, getSession(), connection().getId(), useQuery.getDatabaseName(), useQuery.getCollectionName());
    }

    ExportWizardSetup wizardSetup = new ExportWizardSetup(exportOptions);
    PageContext dlg = new PageContext(getShell(), wizardSetup);

    // The chosen items are exported only when the wizard is confirmed, in the active tab folder of
    // this shell.
    if (dlg.open() == IDialogConstants.OK_ID) {
      ContainerTabFolder activeFolder=TabFolderContainer.getManager(this.getShell()).getActiveFolder();
      AppWindow.getInstance().openWizard(wizardSetup.getSelectedItems(), wizardSetup.getFormat(),
          "T3WizardDialog", activeFolder);
    }
  }

  public void setFocusTarget(Control control) {
    this.focusTarget = control;
  }

  public void applyResults(DocumentQuery query, boolean initialize) {

    if (isDisposed()) {
        return;
    }

    // The load is over, so no future is tracked and the query carries no handle into applyResult.
    this.trackFuture((DocumentHandle) null);
    query.setHandle((DocumentHandle) null);
    super.applyResult(query, initialize);

    // A single result is shown expanded in the tree.
    if (query != null && query.getResults().size() == 1) {
        results.getTreeView().getViewer().setExpandedState(query.getResults().getFirst(), true);
    }

    // The focus target is used once and then forgotten.
    if (this.focusTarget != null && !this.focusTarget.isDisposed()) {
        this.focusTarget.setFocus();
        this.focusTarget = null;
    }
  }

  @Override
  public void onModeChanged(boolean enabled) {
  }

  @Override
  public void onStateChanged(boolean enabled) {
  }

  @Override
  public void refreshDisplay() {
    super.refreshDisplay();
  }

  @Override
  public boolean isLiveView() {
    return true;
  }

  /**
   * The documents of a cursor (a pipeline's output, SQL aggregates) have no collection to be
   * written to, so the view is read-only, as its panes are made.
   */
  @Override
  public boolean isReadOnly() {
    return true;
  }

  @Override
  public DocumentHandle createReader(boolean serv, ResultCallback callback) {
    // Streams baseSource through the controller; the serv flag is not used here.
    return controller.streamQuery(this.baseSource, this, callback);
  }

  @Override
  public void updateItemStates() {
    super.updateItemStates();
    
    if (SwtUtils.isUnusable(this.searchItem) == false) {
      // The search item follows a per-view feature: TREE_VIEW_SEARCH for the tree,
      // TABLE_VIEW_SEARCH for the table, and it is always enabled in any other view.
      if (results.isTreeViewShown()) {
           searchItem.setEnabled(AppInfo.hasFeature(Feature.TREE_VIEW_SEARCH));
      } else if (results.isTableViewShown()) {
            searchItem.setEnabled(AppInfo.hasFeature(Feature.TABLE_VIEW_SEARCH));
      } else {
          searchItem.setEnabled(true);
      }
    }
  }

  @Override
  public void retrieveDocuments(int skip, int limit) {

    // Unlike loadRange, this loads a page through the controller rather than from the cursor, and
    // refuses to start while another load runs.
    if (!canLoad()) {
        return;
    }

    if (loading) {
        DialogUtils.showInfo(getShell(), "Busy", "Previous operation still running!");
        return;
    }

    beginLoad();

    try {
      clearStateForLoad();
      setEnabledState(false);

      // The elapsed timer restarts from zero at the current time. Each call adds a dispose
      // listener that stops whichever handle timerHandle holds at disposal.
      if (timer.isDisposed() == false) {
        // initialize common elapsed timer
        timer.reset(Duration.ZERO, false);
        LocalDateTime now = LocalDateTime.now();
        timer.setTime(now);
        timerHandle = Timers.start(timer, now);
        addDisposeListener((e) -> Timers.stop(timerHandle));
      }

      // loadPage takes limit before skip.
      this.trackFuture(this.controller.loadPage(connection(), this.baseSource, limit, skip, this));
      endLoad();

    } catch (Exception e) {
      DialogUtils.showError(getShell(), "Retrieve Documents", "Couldn't retrieve documents", e);
      return;
    }

    showStatus("Reading documents", false, false);
    loading = true;
    awaitingResult = true;
  }

  @Override
  public void onFieldEdited(DocNode section, List oids, int type, String field, FieldType oldValue, Object newValue, ResultScope scope) {
    // not supported
  }

  @Override
  public void onSectionChanged(DocNode page, String field) {
    // not supported
  }

  /**
   * Ignored.
   */
  @Override
  public void onLoadStart() {
    // nothing to be done
  }

  /**
   * Ignored.
   */
  @Override
  public void onLoadEnd() {
    // nothing to be done
  }

  /**
   * Ignored.
   */
  @Override
  public void onPageReset() {
    // nothing to be done
  }

  /**
   * Ignored.
   */
  @Override
  public void onRowsChanged() {
    // nothing to be done
  }

  /**
   * Ignored.
   */
  @Override
  public void onFilterChanged() {
    // nothing to be done
  }

  /**
   * Ignored.
   */
  @Override
  public void onSortChanged() {
    // nothing to be done
  }

  /**
   * Ignored.
   */
  @Override
  public void onColumnResize() {
    // nothing to be done
  }

  /**
   * Ignored.
   */
  @Override
  public void onDataRefresh() {
    // nothing to be done
  }

  /**
   * Ignored.
   */
  @Override
  public void onFocusGained() {
    // nothing to be done
  }

  /**
   * Ignored.
   */
  @Override
  public void onFocusLost() {
    // nothing to be done
  }

  /**
   * Ignored.
   */
  @Override
  public void onSelectionCleared() {
    // nothing to be done
  }

  /**
   * Ignored.
   */
  @Override
  public void onScroll() {
    // nothing to be done
  }

  /**
   * Ignored.
   */
  @Override
  public void onExpand() {
    // nothing to be done
  }

  /**
   * Ignored.
   */
  @Override
  public void onCollapse() {
    // nothing to be done
  }

  /**
   * Subclasses cannot override this, so every live cursor view reports the LiveCursorView section
   * type.
   */
  @Override
  public final SectionAdapter createSectionAdapter() {
    return new LiveCursorSectionAdapter(this);
  }
}
