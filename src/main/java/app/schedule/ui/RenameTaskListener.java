/*
 * Forwards a selection of the context menu item into renameTask on the context menu's page; the
 * event itself is not read.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The task tree's "Rename" context menu item.
 */
class RenameTaskListener extends SelectionAdapter {

	final TaskContextMenu contextMenu;

	RenameTaskListener(TaskContextMenu contextMenu) {
		this.contextMenu = contextMenu;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		contextMenu.page.renameTask();
	}
}
