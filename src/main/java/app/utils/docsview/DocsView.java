package app.utils.docsview;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bson.Document;
import org.bson.codecs.DocumentCodec;
import org.bson.conversions.Bson;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import app.utils.ResultCallback;
import t3.utils.timing.Timers;
import t3.utils.views.ViewLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import java.util.TimerTask;
import app.utils.CloseEvent;
import app.utils.DocumentQuery;
import app.utils.DocumentUtils;
import app.utils.document.RichDocument;
import org.eclipse.swt.graphics.Rectangle;
import t3.eldanex.gui.banner.MessageId;
import t3.utils.export.ExportFormat;
import t3.utils.query.FindQuery;
import t3.utils.stream.CommandBuilder;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.preferences.AppPreferences;
import app.utils.gui.ElapsedTimeClock;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.CloseConfirmable;

import com.mongodb.DBRef;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import app.utils.DocumentContext;
import app.utils.gui.ToolPanel;
import org.apache.commons.math3.util.Pair;
import t3.utils.w.JsonEditorPanel;
import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.connman.OpenConnection;
import app.utils.document.CollectionNode;
import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.utils.document.RootNode;
import t3.core.history.HistoryOptions;
import app.history.HistoryRecorder;
import t3.utils.collectionview.FindPanelHost;
import t3.utils.collectionview.FindQueryDialog;
import t3.utils.collectionview.FindQueryController;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.ConnectionTabContent;
import t3.utils.tasks.TaskRegistry;
import t3.utils.tasks.TaskService;

/**
 * The base of the documents result views: a composite holding the tree, table and JSON panes of a
 * query result ({@link ResultsView}), the paging of the result (skip and limit) and the view mode.
 * It carries out the actions that the panes ask of their owner ({@link DocsActions}) against the
 * collection the result was read from.
 */
public class DocsView extends ConnectionTabContent implements DocsActions, CloseConfirmable {

	/** The services of the host the view sits in. */
	protected final FindPanelHost host;
	protected final Feature feature;
	protected OpenConnection connection;
	protected String databaseName;
	protected String collectionName;

	/** The tree, table and JSON panes of the result. */
	protected ResultsView results;
	protected DocumentContext dataContext;
	protected TaskService clipboard;
	protected FocusListener focusListener = new PanelFocusListener(this);

	/** Documents per page: the page size of the preferences. */
	public int pageSize = AppPreferences.getInstance().getPageSize();
	/** Index of the first document of the page shown. */
	protected int skip = 0;
	/** Documents in the whole result, -1 while not counted. */
	protected long totalCount = -1;
	/** The documents read so far, by their index in the result. */
	protected final DocumentPager pageBuffer = new DocumentPager();

	protected boolean readOnly = false;
	/** Set while a read or write runs against the server. */
	protected boolean busy = false;
	protected boolean loading = false;
	protected boolean awaitingResult = false;
	/** Set when the running operation can be cancelled. */
	protected boolean cancellable = false;
	protected HistoryOptions historyOptions = new HistoryOptions(false, false, false, true, false);

	protected final MongoDocumentController controller;
	/** The read that runs, or ran last. */
	protected DocumentHandle activeHandle;
	/** Set when documents are read only for a range asked for; see {@link #setLazyLoad}. */
	protected boolean lazyLoad;
	/** Set when the view is a part of another tab, which asks before it closes. */
	protected boolean embedded;
	/** Unset when the view is a part of another tab, which keeps the focus when results arrive. */
	protected boolean standalone = true;
	/** The tab the view is the content of; null while it has none. */
	protected ContainerTabItem tab;
	/** Toolbars whose items follow the enabled state of the view. */
	private final List<ToolBar> toolBars = new ArrayList<>();
	/** The JSON editors opened from the view that are still open. */
	protected final List<JsonEditorPanel> jsonEditors = new ArrayList<>();
	/** The result shown, the last one read. */
	protected DocumentQuery resultDocument;
	/** The selection to show once the next result is read; null when the current one stays. */
	protected SavedSelection pendingSelection;
	/** Selects documents of the panes by their position in the result shown. */
	protected final Selector selector = new Selector();

	/** Holds the document toolbar and the paging bar. */
	protected Composite toolbarHost;
	protected ToolBar navBar;
	/** The items of the paging bar. */
	protected final List<ToolItem> navContainer = new ArrayList<>();
	/** The items of the actions that write to the collection. */
	private final List<ToolItem> writeItems = new ArrayList<>();
	protected ToolItem firstPageItem;
	protected ToolItem previousPageItem;
	protected ToolItem nextPageItem;
	/** Shows the range of the page, or the state of the running read. */
	protected ToolItem rangeItem;
	/**
	 * The JSON formats of the JSON pane, in the order of their menu: mongo shell, mongosh, simple,
	 * pure and mongoexport. One is checked at a time.
	 */
	MenuItem mongoShellButton;
	MenuItem mongoshButton;
	MenuItem simpleJsonButton;
	MenuItem pureJsonButton;
	MenuItem mongoexportButton;
	/** Time of the running read. */
	protected ElapsedTimeClock timer;
	protected TimerTask timerHandle;
	/** Switches the read-only state, when the view has one. */
	protected ToolItem readOnlyToggle;
	protected final Image exportIcon = ImageRegistry.get(IconName.TaskExport);

	public DocsView(Composite parent, int style, FindPanelHost host, Feature feature) {
		this(parent, style, host, null, feature);
	}

	public DocsView(Composite parent, int style, FindPanelHost host, OpenConnection connection, Feature feature) {
		super(parent, style, connection);
		toolbarHost = new Composite(this, SWT.NONE);
		// grabbing, the bar lets a narrow view (a stage's input or output) fit its documents to its width
		toolbarHost.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		createPagingArea();
		this.host = host;
		this.feature = feature;
		this.connection = connection;
		this.readOnly = connection != null && connection.getSettings().isReadOnlyLock() && AppInfo.hasFeature(Feature.READ_ONLY_LOCK);
		this.controller = host != null && host.getSession() != null ? host.getSession() : new MongoDocumentController();
		if (host != null) {
			this.dataContext = host.getDocuments();
			this.clipboard = host.getClipboard();
		}
	}

	public OpenConnection getConnection() {
		return connection;
	}

	public void setConnection(OpenConnection connection) {
		this.connection = connection;
		super.setConnection(connection);
	}

	public MongoDocumentController getSession() {
		return controller;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	// -------------------------------------------------------------------------
	// Paging
	// -------------------------------------------------------------------------

	public void setPageSize(Integer pageSize) {
		if (pageSize != null && pageSize > 0) {
			this.pageSize = pageSize;
		}
	}

	/**
	 * Moves to the page with the given number (from 0), reading nothing.
	 */
	public void setPage(int page) {
		skip = Math.max(0, page) * pageSize;
	}

	public long getTotalCount() {
		return totalCount;
	}

	/**
	 * @return true when the page shown holds the last documents of the counted result
	 */
	public boolean isLastPage() {
		return totalCount >= 0 && skip + pageSize >= totalCount;
	}

	/**
	 * Reads the page of limit documents from index skip. The base view shows the documents
	 * already read; the live views read from the server.
	 */
	public void loadDocuments(int limit, int skip) {
		this.skip = skip;
		if (!lazyLoad && !pageBuffer.containsRange(skip, limit)) {
			retrieveDocuments(skip, limit);
			return;
		}
		showCachedPage(skip, limit);
	}

	/**
	 * Reads limit documents from index skip. The base view has no source of its own and shows the
	 * documents already read.
	 */
	public void retrieveDocuments(int skip, int limit) {
		showCachedPage(skip, limit);
	}

	/**
	 * Reads documents only when a range of them is asked for ({@link #loadRange}), never when a
	 * page is; views over a forward-only cursor set it.
	 */
	public void setLazyLoad(boolean lazyLoad) {
		this.lazyLoad = lazyLoad;
	}

	/**
	 * Interrupts the running read and ends the loading state.
	 */
	protected void stopLoading() {
		if (activeHandle != null) {
			TaskRegistry.cancel(activeHandle);
		}
		finishLoading();
	}

	/**
	 * Closes the cursor of the result shown, if it is still open.
	 */
	protected void closeCursor() {
		if (resultDocument != null && resultDocument.getQuery() != null) {
			resultDocument.getQuery().closeCursor();
		}
	}

	/**
	 * Shows the documents of the range from the documents already read.
	 */
	public void showCachedPage(int skip, int limit) {
		this.skip = skip;
		if (results == null) {
			return;
		}
		showDocuments(pageBuffer.getPage(skip, limit));
	}

	/**
	 * Shows the documents in the panes.
	 */
	protected void showDocuments(List documents) {
		RichDocument document = RichDocument.empty();
		for (Object node : documents) {
			document.add((DocNode)node);
		}
		results.setDocument(document);
		updateItemStates();
	}

	/**
	 * Cancels the running operation.
	 */
	public void cancelOperation() {
		cancellable = false;
		if (activeHandle != null) {
			TaskRegistry.cancel(activeHandle);
		}
		activeHandle = null;
		finishLoading();
		Logger.info("Operation cancelled");
	}

	// -------------------------------------------------------------------------
	// Toolbars and loading state
	// -------------------------------------------------------------------------

	/**
	 * Builds the paging bar beside the document toolbar and sets the first enabled states of the
	 * items.
	 */
	protected void initializeViews() {
		createPagingToolbar();
		updateItemStates();
	}

	/**
	 * Fills the paging bar with its page items.
	 */
	protected void createPagingToolbar() {
		addNavigationItems();
		createTreeOptionsItem();
		createJsonFormatItem();
	}

	/**
	 * The drop-down of the tree pane's options: the fields as one flat list, all documents closed,
	 * the fields labelled with their paths.
	 */
	private void createTreeOptionsItem() {
		Menu menu = new Menu(navBar.getShell(), SWT.POP_UP);
		MenuItem flat = new MenuItem(menu, SWT.PUSH);
		flat.setText("Flat view");
		flat.addSelectionListener(new FlatViewListener(this));
		MenuItem collapse = new MenuItem(menu, SWT.PUSH);
		collapse.setText("Collapse all");
		collapse.addSelectionListener(new CollapseAllListener(this));
		MenuItem paths = new MenuItem(menu, SWT.PUSH);
		paths.setText("Show field paths");
		paths.addSelectionListener(new PanelFieldPathListener(this));
		createMenuItem("Tree view options", menu);
	}

	/** A drop-down item of the paging bar that opens the menu under itself. */
	private void createMenuItem(String text, Menu menu) {
		ToolItem item = new ToolItem(navBar, SWT.DROP_DOWN);
		item.setText(text);
		item.addSelectionListener(new ActionListener(() -> {
			Rectangle bounds = item.getBounds();
			menu.setLocation(navBar.toDisplay(bounds.x, bounds.y + bounds.height));
			menu.setVisible(true);
		}));
		navContainer.add(item);
	}

	/**
	 * The drop-down of the JSON pane's formats; the format saved in the preferences starts checked.
	 */
	private void createJsonFormatItem() {
		Menu menu = new Menu(navBar.getShell(), SWT.POP_UP);
		mongoShellButton = createFormatItem(menu, ExportFormat.JSON_MONGO_SHELL);
		mongoshButton = createFormatItem(menu, ExportFormat.JSON_MONGOSH);
		simpleJsonButton = createFormatItem(menu, ExportFormat.JSON_SIMPLE_MULTILINE);
		pureJsonButton = createFormatItem(menu, ExportFormat.JSON_PURE_MULTILINE);
		mongoexportButton = createFormatItem(menu, ExportFormat.JSON_MONGOEXPORT);
		mongoShellButton.addSelectionListener(new JsonFormatListener(this, ExportFormat.JSON_MONGO_SHELL));
		mongoshButton.addSelectionListener(new JsonMongoshListener(this));
		simpleJsonButton.addSelectionListener(new SimpleJsonModeListener(this));
		pureJsonButton.addSelectionListener(new PureJsonFormatListener(this));
		mongoexportButton.addSelectionListener(new JsonFormatListener(this, ExportFormat.JSON_MONGOEXPORT));

		ExportFormat format = AppPreferences.getInstance().defaultFormat();
		for (MenuItem item : menu.getItems()) {
			item.setSelection(item.getData() == format);
		}
		if (results != null) {
			results.getJsonView().setExportFormat(format);
		}

		createMenuItem("JSON format", menu);
	}

	private static MenuItem createFormatItem(Menu menu, ExportFormat format) {
		MenuItem item = new MenuItem(menu, SWT.RADIO);
		item.setText(format.getDescriptionTitle());
		item.setData(format);
		return item;
	}

	/**
	 * Checks one of the formats that have no listener of their own (mongo shell, mongoexport), shows
	 * the result in it and saves it as the preference, as the other format listeners do.
	 */
	static class JsonFormatListener extends SelectionAdapter {
		final DocsView view;
		final ExportFormat format;

		JsonFormatListener(DocsView view, ExportFormat format) {
			this.view = view;
			this.format = format;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			MenuItem selected = (MenuItem) e.widget;
			if (selected.getSelection()) {
				for (MenuItem item : selected.getParent().getItems()) {
					item.setSelection(item == selected);
				}
				view.results.getJsonView().setExportFormat(format);
				view.results.getJsonView().setDocument(view.results.getDocument(), true);
				AppPreferences.getInstance().setJsonFormat(format);
				AppPreferences.getInstance().save();
			}
		}
	}

	/** Shows the notice of a JSON format option above the JSON pane. */
	void post(MessageId id, String notice) {
		results.applyJsonFormatOption(id, notice);
	}

	/** Takes the notice of a JSON format option away. */
	void unpost(MessageId id) {
		results.selectJsonFormat(id);
	}

	/**
	 * The paging area beside the document toolbar: the timer of the running read and the paging
	 * bar.
	 */
	private void createPagingArea() {
		Composite pagingArea = new Composite(toolbarHost, SWT.NONE);
		pagingArea.setLayout(GridLayoutBuilder.create().columns(2).margins(0, 0).build());
		pagingArea.setLayoutData(GridDataBuilder.create().align(SWT.END, SWT.CENTER).fill(true, false).build());
		timer = new ElapsedTimeClock(pagingArea, SWT.NONE).build();
		navBar = new ToolBar(pagingArea, SWT.FLAT);
	}

	/**
	 * Creates the tree, table and JSON panes of the result in the parent.
	 */
	protected void createResultsPanel(Composite parent) {
		results = new ResultsView(parent, DocsViewType.DEFAULT, this, dataContext);
		results.setLayoutData(GridDataBuilder.createWide().align(SWT.FILL, SWT.FILL).fill(true, true).build());
		results.setFocusListener(focusListener);
	}

	/**
	 * Adds the first, previous and next page items and the range label to the paging bar.
	 */
	protected void addNavigationItems() {
		firstPageItem = createPageItem(IconName.FirstPage, "Show first page of results", PageListener.FIRST);
		previousPageItem = createPageItem(IconName.PrevPage, "Show previous page of results", PageListener.PREVIOUS);
		rangeItem = new ToolItem(navBar, SWT.NONE);
		navContainer.add(rangeItem);
		nextPageItem = createPageItem(IconName.NextPage, "Show next page of results", PageListener.NEXT);
	}

	private ToolItem createPageItem(IconName icon, String tooltip, int direction) {
		ToolItem item = new ToolItem(navBar, SWT.PUSH);
		item.setImage(ImageRegistry.get(icon));
		item.setToolTipText(tooltip);
		item.addSelectionListener(new PageListener(this, direction));
		navContainer.add(item);
		return item;
	}

	/**
	 * Moves between the pages of the result.
	 */
	static class PageListener extends SelectionAdapter {
		static final int FIRST = 0;
		static final int PREVIOUS = 1;
		static final int NEXT = 2;
		final DocsView view;
		final int direction;

		PageListener(DocsView view, int direction) {
			this.view = view;
			this.direction = direction;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			int skip;
			if (direction == FIRST) {
				skip = 0;
			} else if (direction == PREVIOUS) {
				skip = Math.max(0, view.skip - view.pageSize);
			} else {
				skip = view.skip + view.pageSize;
			}
			// a view over a forward-only cursor reads a page only as a range
			if (view.lazyLoad) {
				view.loadRange(skip, view.pageSize);
			} else {
				view.loadDocuments(view.pageSize, skip);
			}
		}
	}

	/**
	 * Enables the paging items for the page shown and shows its range.
	 */
	public void updateItemStates() {
		boolean enabled = !busy && isPagingEnabled();
		setItemEnabled(firstPageItem, enabled && skip > 0);
		setItemEnabled(previousPageItem, enabled && skip > 0);
		setItemEnabled(nextPageItem, enabled && !isLastPageReached());
		if (!SwtUtils.isDisposed(rangeItem)) {
			int shown = results == null || results.getDocument() == null ? 0 : results.getDocument().getEntries().size();
			rangeItem.setText(shown == 0 ? "" : (skip + 1) + " - " + (skip + shown)
					+ (totalCount >= 0 ? " of " + totalCount : ""));
			navBar.getParent().layout(true);
		}
	}

	private static void setItemEnabled(ToolItem item, boolean enabled) {
		if (!SwtUtils.isDisposed(item)) {
			item.setEnabled(enabled);
		}
	}

	/**
	 * Enables or disables the view's controls while a read runs.
	 */
	public void setEnabledState(boolean flag) {
		for (ToolItem item : navContainer) {
			setItemEnabled(item, flag);
		}
		for (ToolBar bar : toolBars) {
			if (!bar.isDisposed()) {
				bar.setEnabled(flag);
			}
		}
		if (results != null && !results.isDisposed()) {
			results.setEnabled(flag);
		}
		if (flag) {
			updateItemStates();
		}
	}

	/**
	 * Registers the items of the document actions that write to the collection: they follow the
	 * view's read-only and busy states (see {@link #updateActionState()}).
	 */
	protected void setItemsEnabled(ToolItem... items) {
		Collections.addAll(writeItems, items);
		updateActionState();
	}

	/**
	 * @return true when the result is read page by page
	 */
	protected boolean isPagingEnabled() {
		return true;
	}

	public boolean isLastPageReached() {
		return isLastPage();
	}

	/**
	 * @return true when the view is built and not disposed, so that it can show what it reads
	 */
	protected boolean canLoad() {
		return !isDisposed() && results != null;
	}

	/**
	 * Marks the start of a read.
	 */
	protected void beginLoad() {
		busy = true;
		cancellable = true;
	}

	/**
	 * Marks that the read was handed to the server.
	 */
	protected void endLoad() {
		busy = false;
	}

	/**
	 * Forgets the documents read before a new read.
	 */
	protected void clearStateForLoad() {
		pageBuffer.setDocuments(new ArrayList(), 0);
		totalCount = -1;
	}

	/**
	 * Shows the state of the view in the paging bar.
	 *
	 * @param cancellable whether the operation the state tells of can be cancelled
	 * @param done whether the operation has ended
	 */
	protected void showStatus(String message, boolean cancellable, boolean done) {
		if (!SwtUtils.isDisposed(rangeItem)) {
			rangeItem.setText(message);
			rangeItem.setToolTipText(message);
			navBar.getParent().layout(true);
		}
		this.cancellable = cancellable && !done;
		if (done) {
			loading = false;
			awaitingResult = false;
		}
	}

	/**
	 * @return the connection the documents are read with
	 */
	protected OpenConnection connection() {
		return connection;
	}

	protected long totalCount() {
		return totalCount;
	}

	/**
	 * Keeps the handle of the running read, so that it can be cancelled.
	 */
	protected void trackFuture(DocumentHandle handle) {
		this.activeHandle = handle;
	}

	/**
	 * Marks the end of a read and enables the controls again.
	 */
	protected void finishLoading() {
		loading = false;
		awaitingResult = false;
		busy = false;
		if (!isDisposed()) {
			setEnabledState(true);
		}
	}

	/**
	 * Empties the panes.
	 */
	protected void clearResults() {
		if (results != null) {
			results.setDocument(RichDocument.empty());
		}
		pageBuffer.setDocuments(new ArrayList(), 0);
	}

	/**
	 * Shows the documents of a finished read; the timer stops at how long the read took.
	 */
	public void applyResult(DocumentQuery result, boolean foreground) {
		loading = false;
		awaitingResult = false;
		busy = false;
		cancellable = false;
		resultDocument = result;
		if (result != null && results != null) {
			Timers.stop(timerHandle);
			setDuration(result.getDuration());
			skip = result.getCacheOffset();
			pageBuffer.setDocuments(result.getDocuments(), skip);
			// A page with fewer documents than it can hold ends the result, as does one that reaches the find's limit.
			if (result.getDocuments().size() < pageSize || result.getQuery() instanceof FindQuery
					&& ((FindQuery) result.getQuery()).getLimit() == skip + result.getDocuments().size()) {
				totalCount = skip + result.getDocuments().size();
			}
			showDocuments(result.getDocuments());
		}
		setEditable(true);
		setEnabledState(true);
		if (foreground && standalone && results != null) {
			results.focusActiveView();
		}
	}

	/**
	 * @return the query of the result as text
	 */
	public String getJsonContent() {
		return "{}";
	}

	/**
	 * Asks before the view closes while a read still runs; a view that is part of another tab
	 * leaves that to its tab.
	 */
	public void confirmClose(CloseEvent event) {
		if (!embedded && loading && !MessageDialog.openQuestion(getShell(), "Close", "An operation is still running. Close anyway?")) {
			event.cancelled = true;
		}
	}

	// -------------------------------------------------------------------------
	// View mode, menus and shortcuts
	// -------------------------------------------------------------------------

	/**
	 * Shows the pane of the given mode.
	 */
	public void setViewMode(ViewLayout mode) {
		if (mode == ViewLayout.TREE_VIEW) {
			results.showTreeView();
		} else if (mode == ViewLayout.TABLE_VIEW) {
			results.showTableView();
		} else {
			results.showJsonView();
		}
		updateItemStates();
	}

	/**
	 * Stops the running read when the view goes away.
	 */
	protected void registerView(DocsView view) {
		view.addDisposeListener(e -> {
			if (view.activeHandle != null) {
				TaskRegistry.cancel(view.activeHandle);
			}
			view.activeHandle = null;
			view.closeCursor();
			if (view.timerHandle != null) {
				Timers.stop(view.timerHandle);
			}
		});
	}

	/**
	 * Copies the selected value of the tree pane with Ctrl+C and its selected document with
	 * Ctrl+Shift+C (the keys go to the pane that has the focus, not to the panes' composite).
	 */
	protected void bindCopyShortcuts(DocsView view) {
		view.results.getTreeView().getTree().addKeyListener(new CopyKeyListener(view));
	}

	static class CopyKeyListener extends KeyAdapter {
		final DocsView view;

		CopyKeyListener(DocsView view) {
			this.view = view;
		}

		@Override
		public void keyPressed(KeyEvent e) {
			if ((e.stateMask & SWT.MOD1) != 0 && (e.keyCode == 'c' || e.keyCode == 'C')) {
				if ((e.stateMask & SWT.SHIFT) != 0) {
					view.copyDocument();
				} else {
					view.copyField(CopyTarget.VALUE);
				}
			}
		}
	}

	/**
	 * The menu of the tree and JSON panes, filled each time it opens by {@link #addExportMenuItem}
	 * for the selection of that moment; the table fills its own menu the same way.
	 */
	protected void bindContextMenu(DocsView view) {
		Menu menu = new Menu(view.results);
		menu.addMenuListener(new org.eclipse.swt.events.MenuAdapter() {
			@Override
			public void menuShown(org.eclipse.swt.events.MenuEvent e) {
				for (MenuItem item : menu.getItems()) {
					item.dispose();
				}
				view.addExportMenuItem(menu, view.getFieldContext());
			}
		});
		view.results.getTreeView().setMenu(menu);
		view.results.getTableView().addTableListener(new TableMenuListener(view));
		view.results.getJsonView().setMenu(menu);
	}

	/**
	 * Fills the menu of the panes: the document and field actions on the selection. Views add
	 * their own entries after calling this.
	 */
	protected void addExportMenuItem(Menu menu, FieldContext context) {
		addMenuItem(menu, "View Document", this::viewDocument).setEnabled(context.canViewDocument());
		addMenuItem(menu, "Edit Document", this::editDocument).setEnabled(context.canEditDocument());
		addMenuItem(menu, "Insert Document", this::insertDocument).setEnabled(context.canInsert());
		addMenuItem(menu, "Copy Document", this::copyDocument).setEnabled(context.isSingleDocument());
		addMenuItem(menu, "Paste Documents", this::pasteDocuments).setEnabled(context.canInsert());
		addMenuItem(menu, "Remove Document", this::removeDocument).setEnabled(context.canEditDocument());
		new MenuItem(menu, SWT.SEPARATOR);
		addMenuItem(menu, "Copy Value", () -> copyField(CopyTarget.VALUE)).setEnabled(context.isEditableValue());
		addMenuItem(menu, "Copy Field Path", () -> copyField(CopyTarget.FIELD_PATH)).setEnabled(context.isEditableValue());
		addMenuItem(menu, "Edit Value", this::editValue).setEnabled(context.isEditableValue() && context.canEdit());
		addMenuItem(menu, "Add Field", this::addField).setEnabled(context.canEdit());
		addMenuItem(menu, "Rename Field", this::renameField).setEnabled(context.canRenameField() && context.canEdit());
		addMenuItem(menu, "Remove Field", this::removeField).setEnabled(context.canRemoveField() && context.canEdit());
		if (context.isShowQueryOptions()) {
			new MenuItem(menu, SWT.SEPARATOR);
			addMenuItem(menu, "Update Documents...", () -> showUpdateDialog(true)).setEnabled(context.canEditCollection());
			addMenuItem(menu, "Remove Documents...", () -> showRemoveDialog(true)).setEnabled(context.canEditCollection());
		}
		new MenuItem(menu, SWT.SEPARATOR);
		addMenuItem(menu, "Refresh", this::refresh);
	}

	/**
	 * What the selection of the active pane stands on.
	 */
	public FieldContext getFieldContext() {
		return results == null ? new FieldContext(this) : results.getSelectionState();
	}

	/**
	 * The positions in the result of the documents selected in the active pane; null when there
	 * are no panes.
	 */
	protected List<Integer> currentSelection() {
		if (results == null || results.getDocument() == null) {
			return null;
		}
		List<Integer> indexes = new ArrayList<>();
		for (Object document : results.getSelectedElements()) {
			int index = results.getDocument().indexOf((DocNode) document);
			if (index >= 0) {
				indexes.add(index);
			}
		}
		return indexes;
	}

	/**
	 * A selection kept to be shown again: the positions of the selected documents.
	 */
	protected static final class SavedSelection {
		private final List<Integer> indexes;

		public SavedSelection(List<Integer> indexes) {
			this.indexes = indexes;
		}

		public List<Integer> getSelection() {
			return indexes;
		}
	}

	/**
	 * Selects documents of the result shown by their position.
	 */
	protected final class Selector {

		/** Selects the first document of the positions that the result shown holds. */
		public void select(List<Integer> indexes) {
			if (results == null || results.getDocument() == null || indexes == null) {
				return;
			}
			for (int index : indexes) {
				DocNode document = results.getDocument().getEntry(index);
				if (document != null) {
					results.selectSection(document);
					return;
				}
			}
		}
	}

	private static MenuItem addMenuItem(Menu menu, String text, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addSelectionListener(new ActionListener(action));
		return item;
	}

	/**
	 * Runs an action of the view.
	 */
	static class ActionListener extends SelectionAdapter {
		final Runnable action;

		ActionListener(Runnable action) {
			this.action = action;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			action.run();
		}
	}

	/**
	 * Shows the namespace of the result as the tooltip of the panes.
	 */
	protected void bindTooltips(DocsView view) {
		if (view.collectionName != null) {
			view.results.setToolTipText(view.databaseName + "." + view.collectionName);
		}
	}

	/**
	 * The item of the document toolbar that shows the previous page.
	 */
	protected ToolItem createPreviousItem(ToolBar toolBar) {
		if (!isPagingEnabled()) {
			return null;
		}
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setImage(ImageRegistry.get(IconName.PrevPage));
		item.setToolTipText("Show previous page of results");
		return item;
	}

	/**
	 * The item that opens the search popup over the documents shown: the document picked there is
	 * selected in the pane.
	 */
	protected ToolItem createSearchItem(ToolBar toolBar) {
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setImage(ImageRegistry.get(IconName.Search));
		item.setToolTipText("Search in results");
		item.addSelectionListener(new ActionListener(this::openSearch));
		return item;
	}

	/** Opens the search popup over the documents of the current page. */
	public void openSearch() {
		if (results == null || results.getDocument() == null) {
			return;
		}
		FindQueryDialog.open(getShell(), new FindQueryController("Search in results",
				() -> new ArrayList(results.getDocument().getEntries()), DocsView::toJson, node -> {
					results.selectSection((DocNode) node);
					results.focusActiveView();
				}));
	}

	/**
	 * Shows the read-only state on its toggle and in the panes.
	 */
	protected void updateReadOnly(boolean readOnly) {
		if (!SwtUtils.isDisposed(readOnlyToggle)) {
			readOnlyToggle.setSelection(readOnly);
		}
		if (results != null) {
			results.setEditable(!readOnly);
		}
	}

	/**
	 * @return true when the result is read a page at a time
	 */
	protected boolean isPaged() {
		return pageSize > 0 && isPagingEnabled();
	}

	/**
	 * @return true when every document of the counted result has been read
	 */
	protected boolean isFullyLoaded() {
		return totalCount >= 0 && pageBuffer.getLastCachedIndex() + 1 >= totalCount;
	}

	/**
	 * Reads the page shown again; with toFirstPage, the first page instead.
	 */
	public void reload(boolean toFirstPage) {
		loadDocuments(pageSize, toFirstPage ? 0 : skip);
	}

	/**
	 * Shows count documents from start out of the documents already read.
	 */
	protected void reload(int start, int count) {
		showCachedPage(start, count);
	}

	/**
	 * Shows count documents from start, reading them when they were not read yet.
	 */
	public void loadRange(int start, int count) {
		if (pageBuffer.containsRange(start, count)) {
			reload(start, count);
		} else {
			this.skip = start;
			retrieveDocuments(start, count);
		}
	}

	/**
	 * Starts a read of the result. The base view has no query of its own, so it starts none and
	 * returns null; the live views read their query.
	 */
	public DocumentHandle createReader(boolean root, ResultCallback callback) throws Exception {
		return null;
	}

	/**
	 * Keeps the tab the view is the content of.
	 */
	public void setOwner(ContainerTabItem tab) {
		this.tab = tab;
	}

	public void setEmbedded(boolean embedded) {
		this.embedded = embedded;
	}

	public void setStandalone(boolean standalone) {
		this.standalone = standalone;
	}

	/**
	 * The clock of the view's reads.
	 */
	public ElapsedTimeClock getTiming() {
		return timer;
	}

	/**
	 * Sets the database the view reads from.
	 */
	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	/**
	 * Sets the collection the view reads from.
	 */
	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	/**
	 * Shows how long the last read took.
	 */
	public void setDuration(Duration duration) {
		if (timer != null && !timer.isDisposed()) {
			timer.setElapsed(duration, true);
		}
	}

	/**
	 * @return the result shown, or null before the first read
	 */
	public DocumentQuery getResultSet() {
		return resultDocument;
	}

	/**
	 * @return true while the view and its tab are not closed
	 */
	public boolean isOpen() {
		return !isDisposed() && (tab == null || !tab.isDisposed());
	}

	/**
	 * Runs the action on the UI thread after the events waiting now; not when the view is closed by
	 * then.
	 */
	protected void runLater(Runnable action) {
		getDisplay().asyncExec(() -> {
			if (!isDisposed()) {
				action.run();
			}
		});
	}

	/**
	 * Lets the items of the toolbar follow the enabled state of the view.
	 */
	protected void registerToolBar(ToolBar bar) {
		toolBars.add(bar);
	}

	protected void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * @return the handle of the running read, or of the last one; the result of another read is
	 *         out of date
	 */
	protected DocumentHandle currentToken() {
		return activeHandle;
	}

	/**
	 * Runs what waits for a read to end; the base view brings the states of its items up to date.
	 */
	public void processQueuedOperations() {
		updateItemStates();
	}

	/**
	 * Shows the result again after its query changed what it returns (its projection).
	 */
	protected void refreshQueryState() {
		if (results != null && !results.isDisposed()) {
			results.refreshActiveView(false);
		}
	}

	/**
	 * Brings the states of the toolbar items up to date.
	 */
	public void updateToolbarState() {
		updateItemStates();
	}

	/**
	 * Enables the view once what it waits for (the indexes of the collection) is ready.
	 */
	public void updateEnabled(boolean ready) {
		setEnabledState(ready);
	}

	/**
	 * Shows or hides the visual query builder; the base view has none and brings the states of its
	 * items up to date.
	 */
	public void toggleVisualBuilder() {
		updateItemStates();
	}

	/**
	 * @return whether the visual query builder is shown; the base view has none
	 */
	public boolean isVisualBuilderShown() {
		return false;
	}

	/**
	 * The filter of the query the view reads, as JSON text.
	 */
	public String getQueryBase() {
		return getJsonContent();
	}

	/**
	 * The query the view reads as it is shown to the user, as JSON text.
	 */
	protected String getQueryJson() {
		return getJsonContent();
	}

	/**
	 * Asks for the name of a field and shows it as a column of the table view.
	 */
	public void addColumn() {
		String name = askText("Add column", "Field name:", "");
		if (name != null && !name.isBlank()) {
			results.showTableView();
			results.getTableView().addItem(name, true, true);
		}
	}

	/**
	 * Gives the active pane the focus after a read.
	 */
	protected void currentSelectionApply() {
		if (results != null && !results.isDisposed()) {
			results.focusActiveView();
		}
	}

	/**
	 * Saves the documents shown to a JSON file, one document a line.
	 */
	public void exportDocuments() {
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setFilterExtensions(new String[] { "*.json" });
		String file = dialog.open();
		if (file == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		for (Object node : results.getDocument().getEntries()) {
			text.append(toJson(node)).append(System.lineSeparator());
		}
		try {
			Files.writeString(Paths.get(file), text);
		} catch (IOException e) {
			Logger.error(e, "Couldn't export documents");
			MessageDialog.openError(getShell(), "Export", "Couldn't export documents: " + e.getMessage());
		}
	}

	/**
	 * Reads the page shown again.
	 */
	public void refreshResults() {
		refresh();
	}

	/**
	 * Gives the active pane the focus.
	 */
	public void activate() {
		if (results != null && !results.isDisposed()) {
			results.focusActiveView();
		}
	}

	/**
	 * @return the index of the first document of the page shown
	 */
	public int getSkip() {
		return skip;
	}

	/**
	 * @return the number of documents a page holds
	 */
	public int getLimit() {
		return pageSize;
	}

	/**
	 * @return true when more documents can be read after the page shown
	 */
	protected boolean canLoadMore() {
		return !busy && hasNextDocument();
	}

	/**
	 * @return true when the result holds documents after the page shown
	 */
	protected boolean hasNextDocument() {
		return !isLastPage();
	}

	/**
	 * @return true when the view reads from a cursor that stays open
	 */
	public boolean isLiveView() {
		return false;
	}

	/**
	 * Draws the active pane again.
	 */
	public void refreshDisplay() {
		if (results != null && !results.isDisposed()) {
			results.refreshActiveView(false);
		}
	}

	/**
	 * Lets the panes' values be edited, or not (while a read runs).
	 */
	public void setEditable(boolean value) {
		if (results != null && !results.isDisposed()) {
			results.setEditable(value && !isReadOnly());
		}
	}

	/** Runs the task on the UI thread, unless the view is disposed by then. */
	void asyncExecOnUiThread(Runnable task) {
		SwtUtils.asyncExec(this, task);
	}

	/** Whether the handle is that of the read the view waits for (a later read replaces it). */
	boolean isCurrent(DocumentHandle handle) {
		return handle == activeHandle;
	}

	/**
	 * Shows the documents of a finished read.
	 *
	 * @param keepSelection whether the document selected before stays selected (by its place)
	 */
	void showResults(DocumentQuery result, boolean keepSelection) {
		int selected = results == null ? -1 : results.getSelectedIndex();
		applyResult(result, false);
		if (keepSelection && selected >= 0 && results.getDocument().getEntry(selected) != null) {
			results.selectSection(results.getDocument().getEntry(selected));
		}
	}

	/** Gives the active pane the focus again after a read. */
	void restoreFocus() {
		if (results != null && !results.isDisposed()) {
			results.focusActiveView();
		}
	}

	/** Ends a read that was cancelled; the documents shown stay. */
	void queryAborted(DocumentQuery result) {
		finishLoading();
		setEditable(true);
		showStatus("Query aborted", false, true);
	}

	/** Ends a read that failed and shows its error; the timer stops. */
	void queryFailed(DocumentQuery result, Throwable error) {
		Timers.stop(timerHandle);
		finishLoading();
		setEditable(true);
		onError("Couldn't read the documents", error);
	}

	/**
	 * Ends the running read and shows its error.
	 */
	public void onError(String message, Throwable error) {
		Logger.error(error, message);
		showStatus(message, false, true);
		busy = false;
		cancellable = false;
		if (!isDisposed()) {
			setEnabledState(true);
			MessageDialog.openError(getShell(), "Error", message + (error == null ? "" : ": " + error.getMessage()));
		}
	}

	protected void handleError(Exception error) {
		onError("Operation failed", error);
	}

	// -------------------------------------------------------------------------
	// DocsActions
	// -------------------------------------------------------------------------

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	/** Whether the documents shown may be changed: the view is not read-only. */
	public boolean canModify() {
		return !isReadOnly();
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		updateReadOnly(readOnly);
		updateActionState();
	}

	@Override
	public HistoryOptions historyOptions() {
		// A view of a collection follows the collection history settings of its connection.
		return connection != null && collectionName != null ? HistoryRecorder.optionsFor(connection) : historyOptions;
	}

	public HistoryOptions getHistoryOptions() {
		return historyOptions();
	}

	/**
	 * @return the viewer of the tree view, whose cells are edited in place
	 */
	public TreeViewer getViewer() {
		return results.getTreeView().getViewer();
	}

	/**
	 * @return the types of the fields of the shown result, by path
	 */
	public FieldTypeRegistry getTypeRegistry() {
		return new FieldTypeRegistry(results.getDocument());
	}

	/**
	 * @return the dotted path of the node below its document
	 */
	static String pathOf(DocNode node) {
		List<String> names = new ArrayList<>();
		for (DocNode n = node; n != null && !(n instanceof RootNode); n = n.getParent()) {
			names.add(n.getName());
		}
		Collections.reverse(names);
		return String.join(".", names);
	}

	/**
	 * The filter that matches the document of the node by its key.
	 */
	private Bson documentFilter(DocNode node) {
		RootNode root = node.getDocument();
		return Filters.eq(root.getRootKey(), root.getKeyedValue());
	}

	private MongoCollection<Document> collection() {
		return controller.getCollection(connection, databaseName, collectionName);
	}

	@Override
	public void setFieldValue(DocNode node, FieldType fieldType, Object newValue, HistoryOptions options) {
		SetValueTask done = new SetValueTask(controller, results, node, node.getValue());
		try {
			updateOne(documentFilter(node), new Document("$set", new Document(pathOf(node), newValue)), options);
			node.setType(fieldType);
			if (node instanceof CollectionNode) {
				// a document or an array holds its fields as child nodes: built from the value written
				adoptChildren((CollectionNode) node, CommandBuilder.fromDocument(new Document("v", newValue)).findChild("v").getChildren());
			} else {
				node.setValue(newValue);
			}
			results.updateSection(node);
		} catch (RuntimeException e) {
			Logger.error(e, "Failed to set value");
			done.setError(e);
		}
		done.run();
	}

	/**
	 * Makes the nodes the children of the node, and their own children theirs again, so that each
	 * takes the node's document (the filter of a later edit of it).
	 */
	private static void adoptChildren(CollectionNode node, List<?> children) {
		node.setValue(new ArrayList<DocNode>());
		for (Object child : children) {
			node.addChild((DocNode) child);
			if (child instanceof CollectionNode) {
				adoptChildren((CollectionNode) child, new ArrayList<>(((DocNode) child).getChildren()));
			}
		}
	}

	/**
	 * Writes the update of one document; with the edit added to the collection history, the
	 * document before and after it is recorded there.
	 */
	private void updateOne(Bson filter, Document update, HistoryOptions options) {
		Document before = options != null && options.isAddToHistory() ? collection().find(filter).first() : null;
		collection().updateOne(filter, update);
		if (before != null) {
			HistoryRecorder.recordUpdate(connection, databaseName, collectionName, update, before,
					collection().find(filter).first());
		}
	}

	@Override
	public void setFieldValueAt(DocNode document, List<String> path, int arrayIndex, String arrayKey,
			FieldType fieldType, Object newValue, ResultScope scope, HistoryOptions options) {
		List<String> names = new ArrayList<>(path);
		if (arrayIndex >= 0) {
			names.add(arrayKey != null ? arrayKey : String.valueOf(arrayIndex));
		}
		updateOne(documentFilter(document), new Document("$set", new Document(String.join(".", names), newValue)), options);
		refreshDocument();
	}

	@Override
	public void copyField(CopyTarget target) {
		DocNode node = results.getSelectedSection();
		if (node == null) {
			return;
		}
		String text;
		switch (target) {
		case FIELD_PATH:
			text = pathOf(node);
			break;
		case FIELD:
			text = node.getName() + ": " + node.getValue();
			break;
		case VALUE:
			text = toJson(node);
			break;
		default:
			text = String.valueOf(node.getValue());
		}
		setClipboardText(text);
	}

	/**
	 * Asks for an update (such as {"$set": {...}}) and applies it to the selected documents.
	 */
	@Override
	public void showUpdateDialog(boolean fromMenu) {
		String update = askText("Update documents", "Update of the selected documents:", "{\"$set\": {}}");
		if (update == null) {
			return;
		}
		List<Document> before;
		try {
			// read for the collection history in here: with no document selected it fails as the update does
			before = historyOptions().isAddToHistory()
					? collection().find(selectedDocumentsFilter()).into(new ArrayList<>()) : List.of();
			collection().updateMany(selectedDocumentsFilter(), Document.parse(update));
		} catch (RuntimeException e) {
			DialogUtils.showError(getShell(), "Update documents", "Couldn't update the documents", e);
			return;
		}
		HistoryRecorder.recordUpdates(connection, databaseName, collectionName, Document.parse(update), before);
		refresh();
	}

	/**
	 * Asks for a filter and removes the documents of the collection that match it.
	 */
	@Override
	public void showRemoveDialog(boolean fromMenu) {
		String filter = askText("Remove documents", "Filter of the documents to remove:", "{}");
		if (filter == null) {
			return;
		}
		long removed;
		List<Document> documents;
		try {
			documents = HistoryRecorder.recordsDeletion(connection)
					? collection().find(Document.parse(filter)).into(new ArrayList<>()) : List.of();
			removed = collection().deleteMany(Document.parse(filter)).getDeletedCount();
		} catch (RuntimeException e) {
			DialogUtils.showError(getShell(), "Remove documents", "Couldn't remove the documents", e);
			return;
		}
		HistoryRecorder.recordDelete(connection, databaseName, collectionName, documents);
		Logger.info("Removed {} documents from {}.{}", removed, databaseName, collectionName);
		refresh();
	}

	/**
	 * Opens a text prompt; returns null when it is cancelled.
	 */
	protected String askText(String title, String message, String initialValue) {
		InputDialog dialog = new InputDialog(getShell(), title, message, initialValue, null);
		return dialog.open() == Window.OK ? dialog.getValue() : null;
	}

	/**
	 * The filter that matches the selected documents by their keys.
	 */
	private Bson selectedDocumentsFilter() {
		List<Bson> filters = new ArrayList<>();
		for (Object item : results.getSelectedNodes()) {
			if (item instanceof DocNode) {
				filters.add(documentFilter((DocNode)item));
			}
		}
		return filters.isEmpty() ? documentFilter(results.getSelectedDocument()) : Filters.or(filters);
	}

	/**
	 * The value as mongo shell JSON, which {@link #parseValue} reads back with the types of its
	 * values (a NumberLong stays one).
	 */
	private static String toJson(Object value) {
		if (value instanceof Document) {
			return DocumentUtils.toJson((Document)value);
		}
		if (value instanceof DocNode) {
			return toJson(CommandBuilder.convert((DocNode) value));
		}
		return DocumentUtils.toJson(new Document("v", value)).replaceFirst("^\\{\\s*\"v\"\\s*:\\s*", "").replaceFirst("\\s*\\}$", "");
	}

	/**
	 * Reads a value typed as JSON (a string when it does not parse); a UUID stays binary, as the
	 * collection writes it.
	 */
	private static Object parseValue(String text) {
		try {
			return Document.parse("{\"v\": " + text + "}", new DocumentCodec()).get("v");
		} catch (RuntimeException e) {
			return text;
		}
	}

	private void setClipboardText(String text) {
		Clipboard cb = new Clipboard(getDisplay());
		try {
			cb.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
		} finally {
			cb.dispose();
		}
	}

	@Override
	public void updateActionState() {
		for (ToolItem item : writeItems) {
			setItemEnabled(item, !busy && !isReadOnly());
		}
		updateStates();
	}

	@Override
	public void updateStates() {
		updateControls();
	}

	@Override
	public void updateControls() {
		if (results != null && !results.isDisposed()) {
			results.setEnabled(!busy);
		}
	}

	/**
	 * Shows the tree pane with each document's fields as one flat list.
	 *
	 * @param keepSelection whether the selected fields stay selected after the switch
	 */
	public void showFlatView(boolean keepSelection) {
		if (results != null) {
			results.showTreeView();
			results.getTreeView().setFlat(true, keepSelection);
		}
	}

	/**
	 * Closes every document and field of the tree pane.
	 *
	 * @param keepSelection whether the selected fields stay selected (their parents open again)
	 */
	public void collapseAll(boolean keepSelection) {
		if (results != null) {
			results.getTreeView().collapseAll(keepSelection);
		}
	}

	/** Labels the fields of the tree pane with their names, their paths or their values. */
	public void setLabelMode(LabelMode labelMode) {
		if (results != null) {
			results.getTreeView().setLabelMode(labelMode);
		}
	}

	/** Shows the tree pane, nested again after a flat view. */
	@Override
	public void showTreeView() {
		results.showTreeView();
		results.getTreeView().setFlat(false, false);
	}

	@Override
	public void showTableView() {
		results.showTableView();
	}

	@Override
	public void showJsonView() {
		results.showJsonView();
	}

	/**
	 * Shows the selected document as the server now holds it (after an edit of one of its fields).
	 */
	@Override
	public void refreshDocument() {
		RootNode document = results.getSelectedDocument();
		if (document != null) {
			Document current = collection().find(documentFilter(document)).first();
			if (current != null) {
				adoptChildren(document, CommandBuilder.fromDocument(current).getChildren());
			}
			results.updateDocument(document);
		}
	}

	@Override
	public void refresh() {
		loadDocuments(pageSize, skip);
	}

	/**
	 * Adds a field beside the selected one; in the JSON view, to the document the caret stands in.
	 */
	@Override
	public void addField() {
		DocNode node = results.isJsonViewShown() ? results.getSelectedDocument() : results.getSelectedSection();
		DocNode parent = node == null || node instanceof RootNode ? node : node.getParent();
		addFieldTo(parent);
	}

	/**
	 * Adds a field inside the selected one.
	 */
	@Override
	public void addNestedField() {
		addFieldTo(results.getSelectedSection());
	}

	private void addFieldTo(DocNode parent) {
		if (parent == null) {
			return;
		}
		String name = askText("Add field", "Field name:", "");
		String value = name == null ? null : askText("Add field", "Value of " + name + " (JSON):", "null");
		if (value == null) {
			return;
		}
		String parentPath = pathOf(parent);
		String path = parentPath.isEmpty() ? name : parentPath + "." + name;
		try {
			updateOne(documentFilter(parent), new Document("$set", new Document(path, parseValue(value))), historyOptions());
		} catch (RuntimeException e) {
			Logger.error(e, "Failed to add field");
			results.showError("Failed to add field", null, e);
			return;
		}
		refreshDocument();
	}

	/**
	 * Appends a value to the selected array (or to the array of the selected element).
	 */
	@Override
	public void insertValue() {
		DocNode node = results.getSelectedSection();
		String value = node == null ? null : askText("Insert value", "Value (JSON):", "null");
		if (value == null) {
			return;
		}
		try {
			updateOne(documentFilter(node), new Document("$push", new Document(pathOf(node.isArrayElement() ? node.getParent() : node), parseValue(value))), historyOptions());
		} catch (RuntimeException e) {
			Logger.error(e, "Failed to insert value");
			results.showError("Failed to insert value", null, e);
			return;
		}
		refreshDocument();
	}

	@Override
	public void renameField() {
		DocNode node = results.getSelectedSection();
		String name = node == null ? null : askText("Rename field", "New name:", node.getName());
		if (name != null) {
			renameNode(node, name);
		}
	}

	/**
	 * Renames the field of the node in its document.
	 */
	public void renameNode(DocNode node, String name) {
		String path = pathOf(node);
		int dot = path.lastIndexOf('.');
		String newPath = dot < 0 ? name : path.substring(0, dot + 1) + name;
		try {
			updateOne(documentFilter(node), new Document("$rename", new Document(path, newPath)), historyOptions());
		} catch (RuntimeException e) {
			Logger.error(e, "Failed to rename field");
			results.showError("Failed to rename field", null, e);
			return;
		}
		node.setName(name);
		results.updateDocument(node.getDocument());
	}

	@Override
	public void editValue() {
		DocNode node = results.getSelectedSection();
		String value = node == null ? null : askText("Edit value", node.getName() + " (JSON):", toJson(node));
		if (value != null) {
			Object parsed = parseValue(value);
			setFieldValue(node, node.getType(), parsed, historyOptions());
			if (JsonParser.detectType(parsed) != node.getType()) {
				// typed as another type (text for a number, a number for a document): shown as the server now holds it
				refreshDocument();
			}
		}
	}

	/**
	 * Sets the selected value from the text typed for it (as JSON), keeping its type.
	 */
	@Override
	public void setValueAsText() {
		editValue();
	}

	@Override
	public void insertDocument() {
		if (isAllowed("document insertion")) {
			return;
		}
		String json = askText("Insert document", "Document (JSON):", "{}");
		if (json != null) {
			try {
				collection().insertOne(Document.parse(json, new DocumentCodec()));
			} catch (RuntimeException e) {
				DialogUtils.showError(getShell(), "Insert document", "Couldn't insert the document", e);
				return;
			}
			refresh();
		}
	}

	/**
	 * Copies the selected document to the clipboard as JSON.
	 */
	@Override
	public void copyDocument() {
		RootNode document = results.getSelectedDocument();
		if (document != null) {
			setClipboardText(toJson(document));
		}
	}

	@Override
	public void removeDocument() {
		if (isAllowed("document removal")) {
			return;
		}
		RootNode document = results.getSelectedDocument();
		if (document != null && MessageDialog.openConfirm(getShell(), "Remove document", "Remove the selected document?")) {
			List<Document> removed = HistoryRecorder.recordsDeletion(connection)
					? collection().find(documentFilter(document)).limit(1).into(new ArrayList<>()) : List.of();
			collection().deleteOne(documentFilter(document));
			HistoryRecorder.recordDelete(connection, databaseName, collectionName, removed);
			refresh();
		}
	}

	@Override
	public void removeField() {
		if (isAllowed("field removal")) {
			return;
		}
		DocNode node = results.getSelectedSection();
		if (node != null && !(node instanceof RootNode)) {
			try {
				updateOne(documentFilter(node), new Document("$unset", new Document(pathOf(node), "")), historyOptions());
			} catch (RuntimeException e) {
				Logger.error(e, "Failed to remove field");
				results.showError("Failed to remove field", null, e);
				return;
			}
			refreshDocument();
		}
	}

	@Override
	public void removeDocuments() {
		if (isAllowed("document removal")) {
			return;
		}
		if (MessageDialog.openConfirm(getShell(), "Remove documents", "Remove the selected documents?")) {
			List<Document> removed = HistoryRecorder.recordsDeletion(connection)
					? collection().find(selectedDocumentsFilter()).into(new ArrayList<>()) : List.of();
			collection().deleteMany(selectedDocumentsFilter());
			HistoryRecorder.recordDelete(connection, databaseName, collectionName, removed);
			refresh();
		}
	}

	/**
	 * Shows the selected document as JSON.
	 */
	@Override
	public void viewDocument() {
		RootNode document = results.getSelectedDocument();
		if (document != null) {
			MessageDialog.openInformation(getShell(), "View document", toJson(document));
		}
	}

	/**
	 * Replaces the selected document with its edited JSON.
	 */
	@Override
	public void editDocument() {
		RootNode document = results.getSelectedDocument();
		if (document == null) {
			return;
		}
		JsonEditorPanel editor = new JsonEditorPanel(getShell(), "Edit document", toJson(document), json -> {
			// The write and the re-read of the document (with the result's projection) replace it in place.
			RootNode[] updated = new RootNode[1];
			Document projection = resultDocument != null && resultDocument.hasProjection()
					? ((FindQuery) resultDocument.getQuery()).getProjection() : null;
			new RefreshUpdateTask(controller, connection, databaseName, collectionName, document,
					CommandBuilder.fromDocument(Document.parse(json, new DocumentCodec())), (result, error) -> {
						throw new IllegalStateException(((Throwable) error).getMessage(), (Throwable) error);
					}, getHistoryOptions(), projection, updated).run();
			if (updated[0] != null) {
				results.replaceDocument(document, updated[0]);
			}
		});
		jsonEditors.add(editor);
		editor.open();
		editor.getShell().addDisposeListener(e -> jsonEditors.remove(editor));
	}

	/**
	 * The first open JSON editor that holds unsaved changes (null when none does) and how many
	 * do.
	 */
	public Pair<JsonEditorPanel, Integer> unsavedEditors() {
		JsonEditorPanel first = null;
		int count = 0;
		for (JsonEditorPanel editor : jsonEditors) {
			if (editor.isDirty()) {
				if (first == null) {
					first = editor;
				}
				count++;
			}
		}
		return new Pair<>(first, count);
	}

	/**
	 * Ends the edit of a cell that is still open in the active pane, keeping its value.
	 */
	public void commitEdits() {
		ToolPanel panel = results == null ? null : results.getActiveView();
		if (panel != null && panel.isDirty()) {
			panel.save();
		}
	}

	/**
	 * Tells the user that the view is read-only and the action can't be done.
	 *
	 * @return true when the view is read-only, so the caller stops
	 */
	public boolean isAllowed(String action) {
		if (isReadOnly()) {
			MessageDialog.openInformation(getShell(), "Read-only", "The view is read-only: " + action + " is not possible.");
			return true;
		}
		return false;
	}

	/**
	 * Inserts the documents on the clipboard: one JSON document, or an array of them.
	 */
	@Override
	public void pasteDocuments() {
		if (isAllowed("document insertion")) {
			return;
		}
		Clipboard cb = new Clipboard(getDisplay());
		String text;
		try {
			text = (String)cb.getContents(TextTransfer.getInstance());
		} finally {
			cb.dispose();
		}
		if (text == null || text.isBlank()) {
			return;
		}
		Object parsed = parseValue(text.trim());
		List<Document> documents = new ArrayList<>();
		if (parsed instanceof List) {
			for (Object o : (List<?>)parsed) {
				// an array of plain values (a copied array value) holds no documents to insert
				if (o instanceof Document) {
					documents.add((Document)o);
				}
			}
		} else if (parsed instanceof Document) {
			documents.add((Document)parsed);
		}
		if (!documents.isEmpty()) {
			try {
				collection().insertMany(documents);
			} catch (RuntimeException e) {
				DialogUtils.showError(getShell(), "Paste documents", "Couldn't insert the documents", e);
			}
			refresh();
		}
	}

	/**
	 * Shows the document that the selected DBRef points at.
	 */
	@Override
	public void followReference() {
		DocNode node = results.getSelectedSection();
		if (node == null || !(node.getValue() instanceof DBRef)) {
			return;
		}
		DBRef ref = (DBRef)node.getValue();
		String db = ref.getDatabaseName() != null ? ref.getDatabaseName() : databaseName;
		Document target = controller.getCollection(connection, db, ref.getCollectionName())
				.find(Filters.eq("_id", ref.getId())).first();
		MessageDialog.openInformation(getShell(), "Follow reference",
				target == null ? "No document found for the reference" : target.toJson());
	}
}
