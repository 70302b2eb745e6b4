package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.Analytics;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionProfile;

class OpenRecentConnectionListener extends SelectionAdapter {
	final ConnectionMenu menu;
	final ConnectionProfile connection;
	
	OpenRecentConnectionListener(ConnectionMenu menu,ConnectionProfile connection) {
		this.menu = menu;
		this.connection = connection;
	}
	
	/**
	 * Logs the drop-down use before opening, then opens the connection through the window's
	 * connection menu as a recent connection.
	 */
	public void widgetSelected(SelectionEvent e) {	
		Analytics.INSTANCE.logOpenedConnectionFromToolbarDropDown();
		GlobalToolbarHost.appWindow.getConnectionMenu().open(connection,true,ConnectionAction.RECENT_CONNECTION);
	}
}
