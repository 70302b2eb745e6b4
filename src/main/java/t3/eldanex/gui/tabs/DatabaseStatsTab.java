/*
 * Shows the statistics of one database as a single, fully expanded document. refresh requests them
 * from the connection's statistics service. On the UI thread, the returned document is named,
 * wrapped in a DocumentQuery and passed to displayResults. captureState saves the database name
 * under "database", and the state constructor reads it back.
 */
package t3.eldanex.gui.tabs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.eldanex.gui.AppWindow;
import app.utils.DocumentQuery;
import app.utils.connman.OpenConnection;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.query.FindQuery;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;

/**
 * Database statistics tab.
 */
@SuppressWarnings("serial")
public final class DatabaseStatsTab extends AbstractStatsTab {

	private final static String TAB_TYPE = "DatabaseStatsTab";

	public static DatabaseStatsTab create(final Composite parent, final AppWindow appWindow, final OpenConnection connector) {
		DatabaseStatsTab tab = new DatabaseStatsTab(parent, appWindow, connector);
		tab.initialize();
		return tab;
	}

	/**
	 * Constructor.
	 */
	private DatabaseStatsTab(final Composite parent, final AppWindow appWindow, final OpenConnection connector) {
		super(parent, appWindow, connector);
		titleLabel.setText("Database Statistics");
	}

	DatabaseStatsTab(DatabaseStatsState state, TabContext context) {
		this((Composite) context.get("parent"), (AppWindow) context.get("appWindow"), null);
		databaseName = (String) state.get("database");
		this.restoreState(state, c -> {
			// The callback installs the restored connection and refreshes at once, without going
			// through runAsync.
			connectionHolder.setConnection(c);
			this.refresh();
		});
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
		getConnection().getStatistics().databaseStats(databaseName, r -> {
			// Checking the display first avoids calling asyncExec on a disposed display, which
			// throws.
			if (display.isDisposed()) {
				return;
			}

			display.asyncExec(() -> {
				hideProgress();

				// The single statistics document is wrapped in a DocumentQuery, which is the form
				// displayResults takes.
				FindQuery fq = FindQuery.forConnection(getConnection(), databaseName, collectionName);
				DocumentQuery dq = new DocumentQuery(fq);
				dq.addDocument(r);
				r.setName("(1) {database stats}");
				displayResults(dq, false);
			});
		}, e -> {
			if (display.isDisposed()) {
				return;
			}

			display.asyncExec(() -> handleFailure("Database Statistics", e));
		});
		// Progress appears once the request has been issued, and the success callback hides it.
		showProgress("Reading statistics", true, false);
		needsRefresh = false;
	}

	@Override
	public void displayResults(final DocumentQuery query, final boolean scrollToEnd) {
		// Results can arrive through asyncExec after the tab has closed, so a disposed tab ignores
		// them.
		if (isDisposed()) {
			return;
		}

		super.displayResults(query, scrollToEnd);

		// Expand fully
		resultsView.getTreeView().getViewer().expandAll();
	}

	/**
	 * Capture the state of this tab.
	 */
	public final DatabaseStatsState captureState() {
		DatabaseStatsState state = new DatabaseStatsState();
		this.saveViewState(state);
		this.saveQueryState(state);
		// Only a non-null name is stored, and the state constructor then reads null.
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
