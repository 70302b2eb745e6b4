/*
 * Builds and shows a fresh pop-up menu under a toolbar item on each click, offering the two
 * migration features with listeners that get this object. The previous menu is disposed before a
 * new one is made. On Mac, when the item's right edge plus 25 scaled pixels passes the shell
 * width, the menu is right-aligned to the toolbar. Otherwise it opens at the item's left edge,
 * below it.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.FeatureRegistry;
import app.utils.Platform;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.widgets.SwtUtils;

class ToolItemMenuListener extends SelectionAdapter {

	final ToolItem item;
	final ToolBar bar;
	private Menu lastMenu;

	ToolItemMenuListener(ToolItem item, ToolBar bar) {
		this.item = item;
		this.bar = bar;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Returns before any menu is built while the item is disabled.
		if (!item.getEnabled()) {
			return;
		}

		// Disposing the prior menu keeps repeated clicks from piling up pop-up menus on the shell.
		if (lastMenu != null && !lastMenu.isDisposed()) {
			lastMenu.dispose();
		}
		Menu contextMenu = new Menu(GlobalToolbarHost.appWindow.getShell(), SWT.POP_UP);
		lastMenu = contextMenu;

		AcceleratorMenuItem sqlToMongoMenuItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
		sqlToMongoMenuItem.setText(FeatureRegistry.SQLTOMONGO.getName());
		sqlToMongoMenuItem.setToolTipText(FeatureRegistry.SQLTOMONGO.getToolTipText());
		sqlToMongoMenuItem.addSelectionListener(new MigrationFromSqlListener(this));

		AcceleratorMenuItem mongoToSqlMenuItem = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
		mongoToSqlMenuItem.setText(FeatureRegistry.MONGOTOSQL.getName());
		mongoToSqlMenuItem.setToolTipText(FeatureRegistry.MONGOTOSQL.getToolTipText());
		mongoToSqlMenuItem.addSelectionListener(new MigrationToSqlToolbarListener(this));

		//If there isn't enough space to fit the popup in the app window, align it to the toolbar's right edge
		if (Platform.isMac() && item.getBounds().x + item.getBounds().width + SwtUtils.scaled(25) > GlobalToolbarHost.appWindow.getShell().getBounds().width) {
			GC gc = new GC(GlobalToolbarHost.appWindow.getMainControl());
			int textWidth = gc.stringExtent(FeatureRegistry.SQLTOMONGO.getName()).x;
			Rectangle rect = bar.getBounds();
			// X is the bar's right edge minus the first label's width and a fixed 40 pixels. For
			// example, x 0, width 800 and text width 120 give 640. Y is the bar height, placing
			// the menu at its bottom edge.
			Point startLoc = new Point(rect.x + rect.width - textWidth - 40, rect.height);
			// The GC holds a native resource and is released as soon as the text width is
			// measured.
			gc.dispose();
			Point displayLoc = bar.toDisplay(startLoc);
			contextMenu.setLocation(displayLoc.x, displayLoc.y);
			contextMenu.setVisible(true);

		} else {

			Rectangle rect = item.getBounds();
			// The item's height plus the host's edge margin places the menu just below the item;
			// toDisplay then turns these toolbar coordinates into the screen coordinates that
			// setLocation takes.
			Point startLoc = new Point(rect.x, rect.height + GlobalToolbarHost.edgeMargin);
			Point displayLoc = bar.toDisplay(startLoc);
			contextMenu.setLocation(displayLoc.x, displayLoc.y);
			contextMenu.setVisible(true);
		}
	}
}
