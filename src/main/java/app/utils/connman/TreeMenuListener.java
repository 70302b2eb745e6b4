package app.utils.connman;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Fills the connection tree's context menu each time it opens: while something is selected it
 * offers the panel's open (double-click) and remove actions.
 */
class TreeMenuListener extends MenuAdapter {
	private final ConnectionTreePanel panel;
	private final Menu menu;

	TreeMenuListener(ConnectionTreePanel panel, Menu menu) {
		this.panel = panel;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		Arrays.stream(menu.getItems()).forEach(Widget::dispose);
		if (panel.getSelectedItems().length == 0) {
			return;
		}
		MenuItem open = new MenuItem(menu, SWT.PUSH);
		open.setText("Open");
		open.addListener(SWT.Selection, ev -> panel.fireDoubleClick());
		MenuItem remove = new MenuItem(menu, SWT.PUSH);
		remove.setText("Remove");
		remove.addListener(SWT.Selection, ev -> panel.fireRemove());
	}
}
