package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.FeatureRegistry;
import t3.utils.analytics.Analytics;

/**
 * The toolbar's connect item: shows the sidebar with the connection tree, where the saved
 * connections are opened, and gives it the focus.
 */
class ConnectionMenu extends SelectionAdapter {

	final ToolItem item;
	final ToolBar bar;

	ConnectionMenu(ToolItem item, ToolBar bar) {
		this.item = item;
		this.bar = bar;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		GlobalToolbarHost.hideTooltip();
		Analytics.INSTANCE.logClickOnToolbarIcon(FeatureRegistry.CONNECT.getId());
		AppWindow window = GlobalToolbarHost.appWindow;
		window.showPanel(true);
		if (window.getConnectionTree() != null)
			window.getConnectionTree().setFocus();
	}
}
