package app.utils.docsview;

import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import t3.eldanex.gui.tabs.AbstractStatsTab;

/**
 * The server's current operations (currentOp), one document per operation, in the read-only
 * result views; refresh reads them again.
 */
@SuppressWarnings("serial")
public final class CurrentOpsTab extends AbstractStatsTab {

	public static CurrentOpsTab create(Composite parent, AppWindow appWindow, Connection3 connection) {
		CurrentOpsTab tab = new CurrentOpsTab(parent, appWindow, connection);
		tab.initialize();
		return tab;
	}

	private CurrentOpsTab(Composite parent, AppWindow appWindow, Connection3 connection) {
		super(parent, appWindow, connection);
		titleLabel.setText("Current Operations");
	}

	/**
	 * Reads the operations of all users; the database name is the one the tab was opened on, or
	 * null for the connection.
	 */
	@Override
	public void refresh() {
		showProgress("Reading current operations", true, false);
		controller.loadCurrentOps(getConnection(), null, false, databaseName, this);
		needsRefresh = false;
	}
}
