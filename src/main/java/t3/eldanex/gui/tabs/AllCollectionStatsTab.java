/*
 * Shows statistics for every collection of one database as a paged table kept in natural order,
 * with column sorting turned off. refresh asks the connection's statistics service for the rows,
 * and its callbacks pass the result or the error back to the UI thread, where displayResults fills
 * the view. A last-page tool button is added after the inherited tool items. setPagingEnabled and
 * updatePaging recheck whether that button is enabled, and LastPageListener calls showLastPage
 * when it is pressed. captureState and the state constructor carry the database name under the key
 * "database".
 */
package t3.eldanex.gui.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.DocumentQuery;
import app.utils.connman.OpenConnection;
import app.utils.docsview.TableSortMode;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;
import t3.utils.widgets.SwtUtils;

/**
 * Statistics of all collections of a database.
 */
@SuppressWarnings("serial")
public final class AllCollectionStatsTab extends AbstractStatsTab {

	/**
	 * Created disabled in createToolItems and null before that, which is why the paging overrides
	 * check it before using it.
	 */
	protected ToolItem lastPageItem;

	private final static String TAB_TYPE = "AllCollectionStatsTab";

	public static AllCollectionStatsTab create(final Composite parent, final AppWindow appWindow,
			final OpenConnection connector) {
		AllCollectionStatsTab tab = new AllCollectionStatsTab(parent, appWindow, connector);
		tab.initialize();
		return tab;
	}

	/**
	 * Constructor.
	 */
	public AllCollectionStatsTab(final Composite parent, final AppWindow appWindow, final OpenConnection connector) {
		super(parent, appWindow, connector);
		titleLabel.setText("Collection Statistics");

		resultsView.getTreeView().setSortMode(TableSortMode.Natural);
		resultsView.getTableView().setSortMode(TableSortMode.Natural);
		resultsView.getTableView().setSortingEnabled(false);
		resultsView.getTableView().setShowAll(true);
		resultsView.getTableView().setAutoResize(true);
		
		createToolBar(titleLabel.getParent());
		
		// Moving the tool bar area above the title label puts it before the title in the parent's
		// child order.
		toolBarArea.moveAbove(titleLabel);
	}

	public AllCollectionStatsTab(AllCollectionStatsState state, TabContext context) {
		this((Composite) context.get("parent"), (AppWindow) context.get("appWindow"), null);
		// A restored tab starts without a connection, and restoreState hands one to the callback,
		// which installs it and refreshes in a later asynchronous run. The database name is read
		// first so that this refresh queries the right database.
		databaseName = (String) state.get("database");
		this.restoreState(state, c -> {
			runAsync(() -> {
				connectionHolder.setConnection(c);
				this.refresh();
			});
		});
	}

	// Intentionally creates nothing.
	@Override
	protected void createContent() {
	}
	
	@Override
	protected void createToolItems() {
		super.createToolItems();
		
		toolItems.add(SwtUtils.createSeparator(toolBar, 4));
		lastPageItem = new ToolItem(toolBar, SWT.PUSH);
		lastPageItem.setImage(ImageRegistry.getImage(IconName.LastPage));
		lastPageItem.setToolTipText("Show last page of results");
		lastPageItem.addSelectionListener(new LastPageListener(this));
		// Stays disabled until a paging update finds that the view is not on the last page.
		lastPageItem.setEnabled(false);
	}
	
	/**
	 * Loads the page that holds the last result: 45 results with pageSize 20 give offset 40, 40
	 * results offset 20. Math.max keeps the offset at 0 for no results.
	 */
	protected void showLastPage() {
		int max = resultDocument.getTotalCount();
		/*
		 * This gives the last page
		 */
		int position = (max - 1) / pageSize * pageSize;
		loadPage(Math.max(0, position), pageSize);
	}
	
	@Override
	public void setPagingEnabled(boolean enabled) {
		super.setPagingEnabled(enabled);
		
		if (!SwtUtils.isNullOrDisposed(lastPageItem)) {
			// Enabled only when paging is on and the current page is not already the last one.
			lastPageItem.setEnabled(enabled && !isLastPage());
		}
	}

	@Override
	protected int updatePaging(int offset, int limit) {
		int o = super.updatePaging(offset, limit);

		if (!SwtUtils.isNullOrDisposed(lastPageItem)) {
			// The button is rechecked after every page change, and the offset from the base class
			// is returned unchanged.
			lastPageItem.setEnabled(!isLastPage());
		}
		
		return o;
	}
	
	@Override
	public void activate() {
		if (!this.canActivate()) {
			return;
		}
		super.activate();
		AppWindow.getInstance().selectDatabase(this.getConnection(), this.getDatabaseName());
	}
	
	/**
	 * Query and refresh the table contents.
	 */
	@Override
	public void refresh() {
		if (busy) {
			DialogUtils.showInfo(getShell(), "Busy", "Previous operation still running!");
			return;
		}
		
		final Display display = getDisplay();
		getConnection().getStatistics().allCollectionStats(getConnection(), databaseName, dq -> {
			// Each callback checks the display first, because asyncExec on a disposed display
			// throws instead of queuing the work.
			if (display.isDisposed()) {
				return null;
			}
			
			display.asyncExec(() -> {
				hideProgress();
				displayResults(dq, false);
			});
			return null;
		}, e -> {
			if (display.isDisposed()) {
				return;
			}
			
			display.asyncExec(() -> {
				handleFailure("All Collection Statistics", e);
			});
		});
		// The progress indicator is shown once the request has been issued, and the success
		// callback hides it again.
		showProgress("Reading statistics", true, false);
		
		needsRefresh = false;
	}
	
	@Override
	public void displayResults(final DocumentQuery query, final boolean scrollToEnd) {
		// Results are delivered through asyncExec and may arrive after the tab has been closed, so
		// a disposed tab ignores them.
		if (isDisposed()) {
			return;
		}
		
		super.displayResults(query, scrollToEnd);

		resultsView.refreshActiveView(false);
	}

	/**
	 * Capture the state of this tab.
	 */
	public final AllCollectionStatsState captureState() {
		AllCollectionStatsState state = new AllCollectionStatsState();
		this.saveViewState(state);
		this.saveQueryState(state);
		if (databaseName != null) {
			state.put("database", databaseName);
		}
		return state;
	}

	@Override
	public TabState saveState() {
		return captureState();
	}
}
