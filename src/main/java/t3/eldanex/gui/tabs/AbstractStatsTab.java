package t3.eldanex.gui.tabs;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.DocumentQuery;
import app.utils.Feature;
import app.utils.connman.OpenConnection;
import app.utils.docsview.DocsView;
import app.utils.docsview.DocsViewType;
import app.utils.docsview.ResultsView;
import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import t3.utils.aq.tabfolder.ConnectionTabContent;
import t3.utils.format.DocumentFormatter;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.state.TabState;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A tab that shows what the server reports about itself, a database or a collection (build info,
 * statistics) in the read-only result views. Subclasses read the report in refresh().
 */
@SuppressWarnings("serial")
public abstract class AbstractStatsTab extends DocsView {

	protected final AppWindow appWindow;
	/** The content whose connection the report is read with: the tab itself. */
	protected final ConnectionTabContent connectionHolder = this;
	protected final Label titleLabel;
	protected final ResultsView resultsView;
	/** True while the report shown is out of date; each refresh clears it. */
	protected boolean needsRefresh = true;
	/** The tab's toolbar: the view's paging bar, its items, and the area that holds it. */
	protected final ToolBar toolBar = navBar;
	protected final List<ToolItem> toolItems = navContainer;
	protected final Composite toolBarArea = toolbarHost;

	protected AbstractStatsTab(Composite parent, AppWindow appWindow, OpenConnection connection) {
		super(parent, SWT.NONE, null, connection, Feature.COLLECTION_TAB);
		this.appWindow = appWindow;
		setLayout(GridLayoutBuilder.create().build());
		// the paging area in it has grid data: without a layout it stays unplaced in an empty band
		toolbarHost.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
		titleLabel = new Label(this, SWT.NONE);
		titleLabel.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, getDisplay()));
		titleLabel.moveAbove(toolbarHost);
		// With no find panel to take it from, the report's values are shown in the default format.
		dataContext = new DocumentFormatter();
		results = new ResultsView(this, DocsViewType.DEFAULT, this, dataContext);
		results.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		results.initTreeView(false, true, false);
		resultsView = results;
		createContent();
	}

	/**
	 * Fills the toolbar. A tab that fills it from its own constructor, once its fields are set
	 * (see createToolBar), creates nothing here.
	 */
	protected void createContent() {
		createToolBar(this);
	}

	/**
	 * Fills the toolbar through createToolItems and sets the first states of its items.
	 *
	 * @param parent the composite the toolbar area sits in: the tab
	 */
	protected void createToolBar(Composite parent) {
		initializeViews();
	}

	@Override
	protected void createPagingToolbar() {
		createToolItems();
	}

	/** Adds the items of the toolbar: the paging items of the view. */
	protected void createToolItems() {
		super.createPagingToolbar();
	}

	@Override
	public void setEnabledState(boolean flag) {
		setPagingEnabled(flag);
	}

	/** Enables the toolbar's items, or disables them while a read runs. */
	public void setPagingEnabled(boolean enabled) {
		super.setEnabledState(enabled);
	}

	@Override
	public void loadDocuments(int limit, int skip) {
		updatePaging(skip, limit);
	}

	/**
	 * Shows the page of limit documents from offset out of the report read.
	 *
	 * @return the offset of the page shown
	 */
	protected int updatePaging(int offset, int limit) {
		super.loadDocuments(limit, offset);
		return skip;
	}

	/** Shows the page of limit documents from offset. */
	protected void loadPage(int offset, int limit) {
		loadDocuments(limit, offset);
	}

	/**
	 * Shows the report of the database (and collection, for collection statistics); null names
	 * for the server's own reports.
	 */
	public void load(String databaseName, String collectionName) {
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		refresh();
	}

	/**
	 * Shows the report read.
	 *
	 * @param scrollToEnd unused: a report is one document, shown from its top
	 */
	public void displayResults(DocumentQuery query, boolean scrollToEnd) {
		applyResult(query, true);
	}

	/** Takes the report read (also the current operations) and shows its first page. */
	@Override
	public void applyResult(DocumentQuery query, boolean foreground) {
		super.applyResult(query, foreground);
		// The report is read whole, so it holds all its documents.
		totalCount = query.getTotalCount();
		showCachedPage(skip, pageSize);
	}

	/** Marks the read as running and tells of it in the paging bar. */
	protected void showProgress(String message, boolean cancellable, boolean done) {
		beginLoad();
		setLoading(true);
		showStatus(message, cancellable, done);
	}

	protected void hideProgress() {
		finishLoading();
		showStatus("", false, true);
	}

	/** Ends the read and shows why it failed. */
	protected void handleFailure(String title, Throwable error) {
		hideProgress();
		showError(title, error);
	}

	protected void showError(String title, Throwable error) {
		DialogUtils.showError(getShell(), title, error);
	}

	/** Whether the tab can take the focus: it is open and has a connection. */
	protected boolean canActivate() {
		return !isDisposed() && getConnection() != null;
	}

	protected void runAsync(Runnable runnable) {
		getDisplay().asyncExec(runnable);
	}

	/** Saves the connection the report is read with. */
	protected void saveViewState(TabState state) {
		saveState(state);
	}

	/** Saves the view the report is shown in (tree, table or JSON). */
	protected void saveQueryState(TabState state) {
		state.put("viewMode", results.getActiveViewType().name());
	}

	/**
	 * Opens the saved connection in the background and hands it to onConnection.
	 */
	protected void restoreState(TabState state, Consumer<OpenConnection> onConnection) {
		restoreAsync(state, onConnection);
	}
}
