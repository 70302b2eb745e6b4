/*
 * Shows the server's build information for the current connection as a fully expanded document
 * tree. refresh asks the statistics service for a ready DocumentQuery. On success the result is
 * displayed and a success event is sent to Analytics; on failure the error is shown. No database
 * name is saved, and activate selects the connection rather than a database.
 */
package t3.eldanex.gui.tabs;

import com.mongodb.MongoException;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.eldanex.gui.AppWindow;
import app.utils.DocumentQuery;
import t3.utils.analytics.Analytics;
import app.utils.connman.OpenConnection;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;

/**
 * Server build info tab.
 */
@SuppressWarnings("serial")
public final class ServerBuildInfoTab extends AbstractStatsTab {

	/**
	 * Matched case-sensitively as a substring of the error message in the failure callback.
	 */
	private final static String UNAUTHORIZED = "Unauthorized";
	private final static String TAB_TYPE = "ServerBuildInfoTab";

	public static ServerBuildInfoTab create(final Composite parent, final AppWindow appWindow,
			final OpenConnection connector) {
		ServerBuildInfoTab tab = new ServerBuildInfoTab(parent, appWindow, connector);
		tab.initialize();
		return tab;
	}

	/**
	 * Constructor.
	 */
	public ServerBuildInfoTab(final Composite parent, final AppWindow appWindow, final OpenConnection connector) {
		super(parent, appWindow, connector);
		titleLabel.setText("Server Build Info");
	}

	public ServerBuildInfoTab(ServerBuildInfoState s, TabContext c) {
		this((Composite) c.get("parent"), (AppWindow) c.get("appWindow"), null);
		// The restored connection is installed, and the refresh runs later through runAsync.
		this.restoreState(s, cn -> this.runAsync(() -> {
			connectionHolder.setConnection(cn);
			this.refresh();
		}));
	}

	@Override
	public void activate() {
		if (!this.canActivate()) {
			return;
		}
		super.activate();
		AppWindow.getInstance().selectConnection(this.getConnection());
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
		getConnection().getStatistics().serverBuildInfo(getConnection(), q -> {
			if (display.isDisposed()) {
				return;
			}

			display.asyncExec(() -> {
				hideProgress();
				displayResults(q, false);
				Analytics.INSTANCE.logServerBuildInfoSuccessful();
			});
		}, e -> {
			if (display.isDisposed()) {
				return;
			}

			display.asyncExec(() -> {
				// The failure is logged to Analytics only for a MongoException whose message
				// contains "Unauthorized", while the error is shown in every case.
				if (null != e && e.getMessage() != null && e.getMessage().contains(UNAUTHORIZED)
						&& e instanceof MongoException) {
					Analytics.INSTANCE.logFailedReadingServerBuildInfo((MongoException) e);
				}
				showError("Server Build Info", e);
				hideProgress();
			});
		});

		// Progress appears once the request has been issued, and both callbacks hide it on the UI
		// thread.
		showProgress("Reading server build info", true, false);

		needsRefresh = false;
	}

	@Override
	public void displayResults(final DocumentQuery query, final boolean scrollToEnd) {
		// Results come through asyncExec and may arrive after the tab has closed, so a disposed
		// tab ignores them.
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
	public final ServerBuildInfoState captureState() {
		ServerBuildInfoState state = new ServerBuildInfoState();
		this.saveViewState(state);
		this.saveQueryState(state);
		return state;
	}

	@Override
	public TabState saveState() {
		return captureState();
	}
}
