package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ToolBar;

/**
 * The load button of a query toolbar: its arrow drops down the menu of recent queries, the button
 * itself loads a saved query, or a file when saved queries are off.
 */
class LoadQueryListener extends SelectionAdapter {
	final LoadQueryButton owner;
	final ToolBar toolbar;
	final Runnable loadQuery;
	final Runnable loadFile;

	LoadQueryListener(LoadQueryButton owner, ToolBar toolbar, Runnable loadQuery, Runnable loadFile) {
		this.owner = owner;
		this.toolbar = toolbar;
		this.loadQuery = loadQuery;
		this.loadFile = loadFile;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.detail == SWT.ARROW) {
			Rectangle bounds = owner.toolItem.getBounds();
			Point location = toolbar.toDisplay(bounds.x, bounds.y + bounds.height);
			owner.menu.setLocation(location);
			owner.menu.setVisible(true);
		} else if (owner.savedQueriesEnabled) {
			loadQuery.run();
		} else {
			loadFile.run();
		}
	}
}
