/*
 * Shows one saved analysis as a three-column field tree beside an inspector pane, with the
 * analysis's query and sort text above and a connection and timing toolbar below. showQueryResult
 * is the entry point: it stores the analysis in queryResult, fills the texts and summary, binds a
 * connection on the controller and feeds the tree viewer, whose label providers call back into
 * this panel. Explore actions go through runWhenConnected, which acts at once when the source has
 * a client and otherwise goes through reconnect first. queryResult stays null until the first
 * showQueryResult, and the shortcut, context menu and reconnect check for that.
 */
package app.analysis.ui;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import t3.schema.SampleMode;
import t3.f.analysis.DocumentField;
import t3.f.analysis.FieldNode;
import t3.f.analysis.TypedFieldNode;
import t3.f.analysis.SavedAnalysis;
import app.chart.view.InspectorPanel;
import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.ComponentDescriptor;
import app.utils.Feature;
import app.utils.Platform;
import app.utils.TextUtils;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionIcons;
import app.utils.document.FieldType;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.aq.tabfolder.TabFolderContainer;

public class QueryResultPanel extends Composite {
   Tree resultTree;
   TreeViewer treeViewer;
   Menu contextMenu;
   private SchemaTreeContentProvider contentProvider;
   AnalysisEditor controller;
   private Label timeLabel;
   Font font = null;
   /**
    * Analysis on display; null until showQueryResult runs, and the keyboard shortcut, context menu
    * and reconnect all test it before acting.
    */
   SavedAnalysis queryResult = null;
   private Text queryText;
   private Label connectionLabel;
   /**
    * True while a confirmed reconnect is in flight; reconnect returns at once while it is set, so
    * a second click during an attempt starts no second connect.
    */
   private boolean reconnecting = false;
   protected ToolItem reconnectItem;
   protected Text sortText;
   protected Label summaryLabel;
   InspectorPanel summaryBar;
   private Composite toolBarArea;
   private Composite queryArea;
   Event lastKeyEvent;
   Event lastMouseEvent;

   /**
    * Sections are created in grid order: query row at the top, then the split pane that grabs the
    * remaining height, then the toolbar at the bottom, so reordering these calls moves the
    * sections. Listeners go on the raw tree before the TreeViewer wraps it.
    */
   QueryResultPanel(AnalysisEditor controller) {
      super(controller.parent, 0);
      this.controller = controller;
      this.addFocusListener(this.controller.focusListener);
      this.setLayout(GridLayoutBuilder.create().margins(8, 8, 5, 8).build());
      this.buildQueryRow();
      SplitPane splitPane = new SplitPane(this, 0);
      splitPane.setLayoutData(GridDataBuilder.create().grab(true, true).build());
      Composite treeArea = new Composite(splitPane, SWT.NONE);
      this.resultTree = (Tree)WidgetFactory2.treeFactory.create(treeArea);
      this.resultTree.addFocusListener(controller.focusListener);
      TreeColumn fieldsColumn = new TreeColumn(this.resultTree, SWT.NONE);
      fieldsColumn.setText("Fields");
      TreeColumn probabilityColumn = new TreeColumn(this.resultTree, SWT.NONE);
      probabilityColumn.setText("Global Probability");
      TreeColumn typeColumn = new TreeColumn(this.resultTree, SWT.NONE);
      typeColumn.setText("Type");
      TreeColumnLayout columnLayout = new TreeColumnLayout();
      // Column widths are shared 20:15:12 of the tree width; for example 470 pixels of width gives
      // 200, 150 and 120.
      columnLayout.setColumnData(fieldsColumn, new ColumnWeightData(20));
      columnLayout.setColumnData(probabilityColumn, new ColumnWeightData(15));
      columnLayout.setColumnData(typeColumn, new ColumnWeightData(12));
      treeArea.setLayout(columnLayout);
      this.contextMenu = new Menu(this.resultTree);
      this.resultTree.setMenu(this.contextMenu);
      this.contextMenu.addMenuListener(new ResultMenuBuilder(this));
      ShortcutTable shortcuts = new ShortcutTable();
      // Letter keys explore the selected node, or the root, but only once an analysis is loaded,
      // because the explore path reads queryResult.
      shortcuts.create(ShortcutBinder.letterKeyMatcher()).withCondition((Predicate<Void>) (input) -> {
         return this.queryResult != null;
      }).bindRunnable(this::exploreSelection);
      this.resultTree.addKeyListener(ShortcutListeners.keyListener(shortcuts));
      this.resultTree.addFocusListener(new ResultsFocusListener(this));
      this.resultTree.addSelectionListener(new TreeSelectionListener(this));
      // The latest SWT.Collapse event is kept in lastMouseEvent.
      this.resultTree.addListener(SWT.Collapse, (event) -> {
         this.lastMouseEvent = event;
      });
      // The latest SWT.Expand event is kept in lastKeyEvent.
      this.resultTree.addListener(SWT.Expand, (event) -> {
         this.lastKeyEvent = event;
      });
      this.resultTree.addMouseListener(new DoubleClickListener(this));
      this.treeViewer = new TreeViewer(this.resultTree);
      if (Platform.isWindows()) {
         // SWT.MeasureItem is hooked on Windows only.
         this.resultTree.addListener(SWT.MeasureItem, new EmptyEventListener(this));
      }

      TreeViewerColumn fieldsViewerColumn = new TreeViewerColumn(this.treeViewer, fieldsColumn);
      TreeViewerColumn probabilityViewerColumn = new TreeViewerColumn(this.treeViewer, probabilityColumn);
      TreeViewerColumn typeViewerColumn = new TreeViewerColumn(this.treeViewer, typeColumn);
      this.contentProvider = new SchemaTreeContentProvider();
      this.treeViewer.setContentProvider(this.contentProvider);
      fieldsViewerColumn.setLabelProvider(new FieldLabelProvider(this));
      probabilityViewerColumn.setLabelProvider(new AnalysisTypeLabelProvider(this));
      typeViewerColumn.setLabelProvider(new ValueLabelProvider(this));
      this.summaryBar = new InspectorPanel(splitPane, 0, new InspectorDelegate(this));
      this.buildToolbar();
      this.addDisposeListener(new DisposeCleanupListener(this));
      // Weights follow child order, so the tree area gets 40 percent and the inspector 60 percent.
      // The sash width is passed through SwtUtils.scale, and the sash is handed to persistSash
      // under a key prefix in the shell's settings.
      splitPane.setWeights(new int[]{40, 60});
      splitPane.setSashWidth(SwtUtils.scale(8));
      SwtUtils.persistSash(SwtUtils.settingsFor(this.getShell()), "SchemaExplorer.ResultPage.sash.", splitPane);
   }

   /**
    * Depth-first search for the tree item whose data is this exact node, compared by identity
    * rather than equals. It checks the given level first, then recurses into each item's children
    * and returns a match from a subtree; the Optional is empty when nothing matches.
    */
   private Optional findItemFor(TreeItem[] items, FieldNode node) {
      TreeItem match = Arrays.stream(items).filter((item) -> {
         return item.getData() == node;
      }).findFirst().orElse(null);
      if (match != null) {
         return Optional.of(match);
      } else {
         return Arrays.stream(items).map((item) -> {
            return this.findItemFor(item.getItems(), node);
         }).filter((found) -> {
            return found.isPresent();
         }).map((found) -> {
            return found.get();
         }).findAny();
      }
   }

   /**
    * Returns null when the controller has no connection, so callers can tell unknown from false;
    * otherwise anything but a definite TRUE from the connection becomes FALSE.
    */
   public Boolean isTimeseriesCollection(String database, String collection) {
      OpenConnection connection = this.controller.getConnection();
      if (connection == null) {
         return null;
      } else {
         return Boolean.TRUE.equals(connection.isTimeseries(database, collection));
      }
   }

   /**
    * Same three-way result as isTimeseriesCollection: null without a connection, otherwise TRUE
    * only for a definite TRUE answer.
    */
   public Boolean isClusteredCollection(String database, String collection) {
      OpenConnection connection = this.controller.getConnection();
      if (connection == null) {
         return null;
      } else {
         return Boolean.TRUE.equals(connection.isClustered(database, collection));
      }
   }

   /**
    * Three-column grid. Row one is the label plus query text spanning two columns; row two is the
    * label, sort text and summary label.
    */
   protected void buildQueryRow() {
      this.queryArea = new Composite(this, SWT.NONE);
      this.queryArea.setLayoutData(GridDataBuilder.create().grab(true, false).build());
      this.queryArea.setLayout(GridLayoutBuilder.createColumns().columns(3).margins(0, 0, 0, 10).build());
      Label queryLabel = new Label(this.queryArea, SWT.NONE);
      queryLabel.setText("Query:");
      queryLabel.setLayoutData(GridDataBuilder.createCell().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
      this.queryText = (Text)WidgetFactory2.TEXT.create(this.queryArea);
      this.queryText.setLayoutData(GridDataBuilder.createCell().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).build());
      this.queryText.addFocusListener(new PageFocusListener(this));
      Label sortLabel = new Label(this.queryArea, SWT.NONE);
      sortLabel.setText("Sort:");
      sortLabel.setLayoutData(GridDataBuilder.createCell().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
      this.sortText = (Text)WidgetFactory2.TEXT.create(this.queryArea);
      this.sortText.setLayoutData(GridDataBuilder.createCell().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
      this.sortText.addFocusListener(new ResultsFocusListener(this));
      this.summaryLabel = new Label(this.queryArea, SWT.NONE);
      this.summaryLabel.setLayoutData(GridDataBuilder.createCell().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
   }

   /**
    * Builds the bottom row from the reconnect button, the connection status label, the
    * execution-time icon and the time label. A double click on the status label also starts a
    * reconnect. updateConnectionIcon must run after reconnectItem exists, because it sets that
    * item's image.
    */
   private void buildToolbar() {
      Composite container = new Composite(this, SWT.NONE);
      container.setLayoutData(GridDataBuilder.create().grab(true, false).build());
      container.setLayout(GridLayoutBuilder.create().margins(0, 0, 8, 0).build());
      this.toolBarArea = SwtUtils.createPanel(container, 5, true, true, true, true);
      ToolBar toolBar = (ToolBar)WidgetFactory2.TOOLBAR.create(this.toolBarArea);
      this.reconnectItem = new ToolItem(toolBar, SWT.NONE);
      this.reconnectItem.setToolTipText("Reconnect");
      this.reconnectItem.addSelectionListener(new ReconnectListener(this));
      this.updateConnectionIcon(this.controller.getConnection());
      this.connectionLabel = new Label(this.toolBarArea, SWT.NONE);
      this.connectionLabel.setLayoutData(GridDataBuilder.createCell().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
      this.connectionLabel.addMouseListener(new ReconnectMouseAdapter(this));
      SwtUtils.applyLayoutData(this.toolBarArea, GridDataBuilder.create().hint(8, 16).align(SWT.CENTER, SWT.CENTER).grab(false, false).build());
      Label timeIcon = new Label(this.toolBarArea, SWT.NONE);
      timeIcon.setImage(ImageRegistry.get(IconName.ExecutionTime));
      this.timeLabel = new Label(this.toolBarArea, SWT.NONE);
      this.timeLabel.setLayoutData(GridDataBuilder.createCell().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
   }

   /**
    * The read-only icon variant is chosen only when the READ_ONLY_LOCK feature is on and the
    * connection's config is read-only. Any other connection gets the normal connection image, and
    * no connection gets the generic server icon.
    */
   public void updateConnectionIcon(OpenConnection connection) {
      if (connection != null) {
         this.reconnectItem.setImage(ConnectionIcons.image(AppInfo.hasFeature(Feature.READ_ONLY_LOCK) && connection.getConfig().isReadOnly()));
      } else {
         this.reconnectItem.setImage(ImageRegistry.get(IconName.Server));
      }
   }

   /**
    * Returns a future that completes with the new connection. It completes with null when there is
    * no analysis, when a reconnect is already running or when the user cancels the confirm dialog,
    * and runWhenConnected treats null as no connection.
    */
   final ListenableFuture reconnect() {
      if (this.queryResult == null) {
         return Futures.immediateFuture((Object)null);
      } else if (this.reconnecting) {
         return Futures.immediateFuture((Object)null);
      } else {
         SettableFuture future = SettableFuture.create();
         if (DialogUtils.confirmOkCancel(this.getShell(), "Reconnect to server", "Reconnect to " + this.queryResult.getSourcePath() + " ?")) {
            // The flag and the disabled button block overlapping attempts until the UI-thread
            // handler below resets them.
            this.reconnecting = true;
            this.reconnectItem.setEnabled(false);
            // The connection is looked up by the analysis's uuid, so the reconnect targets the
            // stored connection the analysis refers to.
            this.controller.explorer.getConnector().connect(this.controller.explorer.getConnector().getConnection(this.queryResult.getUuid()), this.getShell(), (ignored, connection) -> {
               future.set(connection);
            });
            // The outcome is shown on the UI thread; the callback runs on a background thread.
            ComponentDescriptor.whenDone(future, (Consumer<OpenConnection>) (connection) -> SwtUtils.asyncExec(() -> {
               future.set(connection);
               // If the panel was closed while connecting, this stops before touching disposed
               // widgets.
               if (this.isDisposed()) {
                  return;
               }

               this.reconnectItem.setEnabled(true);
               this.reconnecting = false;
               // Success needs both a connection and a client. In that case the canvas is redrawn
               // and the analysis source is attached to the new connection before the success
               // message is shown.
               if (connection != null && connection.getClient() != null) {
                  this.controller.getCanvas().redraw();
                  this.queryResult.getSource().attach(this.controller.explorer.getConnector(), connection, false);
                  DialogUtils.showInfo(this.getShell(), "Reconnect done", "Successfully connected to " + connection.getName());
               } else {
                  // The failure message names the connection when there is one, and otherwise
                  // falls back to the word server.
                  DialogUtils.showInfo(this.getShell(), "Reconnect failed", "Could not reconnect to " + (connection == null ? "server" : connection.getName()));
               }

               // The status label is refreshed after both success and failure.
               this.updateConnectionStatus();
            }));
         } else {
            // Cancelling completes the future with null, so callers waiting on it stop.
            future.set((Object)null);
         }

         return future;
      }
   }

   /**
    * Gives the text for a node's type. Roots show View or Collection, depending on the source. A
    * field seen with several types shows MULTIPLE, a field with no type children shows an empty
    * string, and a field with exactly one shows that type's name. Typed nodes that summarize array
    * elements get an Elements prefix. Roots need queryResult to be set.
    */
   final String describeType(Object element) {
      if (element instanceof DocumentField) {
         DocumentField field = (DocumentField)element;
         Collection types = field.getChildren();
         if (field.isRoot()) {
            return this.queryResult.getSource().isView() ? "View" : "Collection";
         } else if (types.size() > 1) {
            return FieldType.MULTIPLE.toString();
         } else if (types.size() != 1) {
            return "";
         } else {
            TypedFieldNode typeNode = (TypedFieldNode)types.iterator().next();
            return typeNode.getType().toString();
         }
      } else if (element instanceof TypedFieldNode) {
         TypedFieldNode fieldNode = (TypedFieldNode)element;
         String typeName = fieldNode.getTypeName();
         if (fieldNode.isArrayElementsSummary()) {
            typeName = "Elements: " + typeName;
         }

         return typeName;
      } else {
         return "";
      }
   }

   /**
    * A null node does nothing. The tab manager is resolved here, before the action may be deferred
    * behind a reconnect, and the filter is passed unchanged to the explorer.
    */
   void exploreNode(FieldNode node, Optional filter) {
      TabFolderContainer tabs = TabFolderContainer.getManager(this.getShell());
      if (node != null) {
         this.runWhenConnected(() -> {
            this.controller.explorer.explore(this.queryResult, node, filter, tabs);
         });
      }

   }

   /**
    * Same flow as exploreNode, but opens the documents of a collection field.
    */
   final void exploreCollection(DocumentField field) {
      TabFolderContainer tabs = TabFolderContainer.getManager(this.getShell());
      if (field != null) {
         this.runWhenConnected(() -> {
            this.controller.explorer.exploreDocuments(this.queryResult, field, tabs);
         });
      }

   }

   /**
    * Runs the action at once if the analysis source already has a client. Otherwise it starts
    * reconnect and, when that yields a non-null connection, posts the action to the display
    * thread; a null result drops the action without notice. queryResult must be set.
    */
   private void runWhenConnected(Runnable action) {
      if (this.queryResult.getSource().getClientOptional().isPresent()) {
         action.run();
      } else {
         ListenableFuture connectionFuture = this.reconnect();
         ComponentDescriptor.whenDone(connectionFuture, (connection) -> {
            if (connection != null) {
               this.getDisplay().asyncExec(action);
            }

         });
      }

   }

   /**
    * Uses the node in the first selected row. With no selection, or with data that is not a node,
    * it falls back to the analysis root; with no analysis the node stays null and exploreNode does
    * nothing.
    */
   void exploreSelection() {
      FieldNode node = null;
      TreeItem[] selection = this.resultTree.getSelection();
      if (selection.length > 0) {
         Object data = selection[0].getData();
         if (data instanceof FieldNode) {
            node = (FieldNode)data;
         }
      }

      if (node == null && this.queryResult != null) {
         node = this.queryResult.root;
      }

      this.exploreNode(node, Optional.empty());
   }

   void openProperties() {
      (new GenerateDocsDialog(this.getShell(), this.controller.explorer, this.queryResult)).open();
   }

   public void showQueryResult(SavedAnalysis analysis) {
      // queryResult is set first, because the tree's providers and the menu read it once the input
      // changes.
      this.queryResult = analysis;
      this.queryText.setText(analysis.getSource().getQueryJson().orElse(""));
      this.sortText.setText(analysis.getSource().getSortJson().orElse(""));
      // Summary precedence is isCompact, then isSorted, then the sample mode, and counts use US
      // digit grouping. For example, FIRST_DOCS with 1500 documents and isSkipEmpty false reads
      // Analyzed first 1,500 documents (array elements included). A count of 1 or less reads
      // Analyzed first document. A mode not listed here leaves only the array-elements suffix.
      SampleMode mode = analysis.getFilter();
      String summary = "";
      if (analysis.isCompact()) {
         summary = "An error occurred";
      } else if (analysis.isSorted()) {
         summary = "Partial results";
      } else if (mode == SampleMode.ALL_DOCS) {
         summary = "Analyzed all " + NumberFormat.getNumberInstance(Locale.US).format(analysis.getTotalCount()) + " documents";
      } else if (mode == SampleMode.FIRST_DOCS) {
         summary = "Analyzed first " + (analysis.getTotalCount() > 1L ? NumberFormat.getNumberInstance(Locale.US).format(analysis.getTotalCount()) + " documents" : "document");
      } else if (mode == SampleMode.LAST_DOCS) {
         summary = "Analyzed last " + (analysis.getTotalCount() > 1L ? NumberFormat.getNumberInstance(Locale.US).format(analysis.getTotalCount()) + " documents" : "document");
      } else if (mode == SampleMode.RANDOM_DOCS) {
         summary = "Analyzed " + (analysis.getTotalCount() > 1L ? NumberFormat.getNumberInstance(Locale.US).format(analysis.getTotalCount()) + " randomly sampled documents" : "document");
      }

      summary = summary + " (array elements " + (analysis.isSkipEmpty() ? "omitted" : "included") + ")";
      this.summaryLabel.setText(summary);
      // The stored connection is loaded by the analysis's uuid and bound on the controller before
      // the tree is filled and the status label is refreshed.
      OpenConnection connection = AppWindow.getInstance().getConnectionManager().loadConnection(analysis.getUuid(), false);
      this.controller.bindSource(analysis, connection);
      // The time label shows the end date followed by the formatted duration in parentheses.
      this.timeLabel.setText(String.format("%1s (%2s)", analysis.getEndDateString(), TextUtils.formatDuration(analysis.getDurationMillis(), true)));
      // Both rows are laid out again so that labels whose text just changed are resized.
      this.queryArea.layout(true, true);
      this.toolBarArea.layout(true, true);
      // Setting the input builds the tree from the root. The root is then selected, revealed and
      // expanded one level so its top-level fields show.
      this.treeViewer.setInput(analysis);
      StructuredSelection selection = new StructuredSelection(analysis.root);
      this.treeViewer.setSelection(selection, true);
      this.treeViewer.expandToLevel(analysis.root, 1);
      this.summaryBar.setDocument(analysis);
      this.updateConnectionStatus();
   }

   /**
    * Skipped after disposal, since the async reconnect handler can reach it. The label shows
    * connected only when the controller has a connection that reports isConnected.
    */
   void updateConnectionStatus() {
      if (!this.isDisposed()) {
         String status;
         if (this.controller.getConnection() != null && this.controller.getConnection().isConnected()) {
            status = "Connected to " + this.controller.getConnection().getName();
         } else {
            status = "Not connected - click server button to the left";
         }

         this.connectionLabel.setText(status);
      }
   }

   public Text getQueryText() {
      return this.queryText;
   }

   public Text getSortText() {
      return this.sortText;
   }
}
