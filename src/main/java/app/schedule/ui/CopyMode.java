package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The task tree's "Rename" context menu item.
 */
class CopyMode extends SelectionAdapter {

	final TaskContextMenu contextMenu;

	CopyMode(TaskContextMenu contextMenu) {
		this.contextMenu = contextMenu;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		contextMenu.page.renameTask();
	}
}
