/*
 * Both branches read the main window from GlobalToolbarHost.appWindow, so that window must be set
 * before the item is clicked. A plain click shows the sidebar and hands the event to
 * ConnectionManagerListener; an arrow click builds a new popup of saved connections. Only the
 * latest popup is kept in savedConnectionsMenu.
 */
package app.eldanex.gui;

import java.util.Comparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.FeatureRegistry;
import app.utils.connman.Connection2;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.analytics.Analytics;
import t3.utils.preferences.AppPreferences;

/**
 * The toolbar's connect item: a click shows the sidebar with the connection tree and opens the
 * connection manager; the drop-down arrow lists the saved connections, the last changed first,
 * and opens the chosen one.
 */
class ConnectionMenu extends SelectionAdapter {

	final ToolItem item;
	final ToolBar bar;
	private Menu savedConnectionsMenu;

	ConnectionMenu(ToolItem item, ToolBar bar) {
		this.item = item;
		this.bar = bar;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		GlobalToolbarHost.hideTooltip();
		Analytics.INSTANCE.logClickOnToolbarIcon(FeatureRegistry.CONNECT.getId());
		AppWindow window = GlobalToolbarHost.appWindow;
		// SWT.ARROW means the drop-down arrow was clicked; the return keeps that click from also
		// opening the manager.
		if (e.detail == SWT.ARROW) {
			showSavedConnections();
			return;
		}
		window.showPanel(true);
		new ConnectionManagerListener(new ConnectionListOwner(window.getConnectionTree())).widgetSelected(e);
	}

	private void showSavedConnections() {
		// Each arrow click disposes the previous popup and builds a new one from the current
		// connections.
		if (savedConnectionsMenu != null && !savedConnectionsMenu.isDisposed()) {
			savedConnectionsMenu.dispose();
		}
		Menu menu = new Menu(GlobalToolbarHost.appWindow.getShell(), SWT.POP_UP);
		savedConnectionsMenu = menu;
		GlobalToolbarHost.appWindow.getConnectionManager().getConnections().stream()
				.filter(connection -> !connection.isFolder())
				.sorted(Comparator.comparing(Connection2::getLastModified, Comparator.nullsFirst(Comparator.naturalOrder())).reversed())
				.limit(AppPreferences.getInstance().getRecentItemCount())
				.forEach(connection -> {
					MenuItem entry = new AcceleratorMenuItem(menu, SWT.PUSH);
					entry.setText(connection.getDisplayName());
					entry.addSelectionListener(new OpenRecentConnectionListener(this, connection));
				});
		Rectangle rect = item.getBounds();
		// The popup opens below the item: its toolbar x, and a y of the item height plus the
		// margin, are turned into display coordinates.
		Point displayLoc = bar.toDisplay(new Point(rect.x, rect.height + GlobalToolbarHost.edgeMargin));
		menu.setLocation(displayLoc.x, displayLoc.y);
		menu.setVisible(true);
	}
}
