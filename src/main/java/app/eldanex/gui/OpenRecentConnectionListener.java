package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.Analytics;
import app.utils.connman.ConnectionAction;
import app.utils.connman.Connection2;

class OpenRecentConnectionListener extends SelectionAdapter {
	final ConnectionMenu menu;
	final Connection2 connection;
	
	OpenRecentConnectionListener(ConnectionMenu menu,Connection2 connection) {
		this.menu = menu;
		this.connection = connection;
	}
	
	/**
	 * Logs the drop-down use before opening, then opens the connection through the window's
	 * data store as a recent connection.
	 */
	public void widgetSelected(SelectionEvent e) {	
		Analytics.INSTANCE.logOpenedConnectionFromToolbarDropDown();
		GlobalToolbarHost.appWindow.getDataStore().openConnection(connection,true,ConnectionAction.RECENT_CONNECTION);
	}
}
