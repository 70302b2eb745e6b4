/*
 * Forwards a selection of the context menu item into addFolder on the page the context menu
 * belongs to, without reading the event.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The task tree's "New folder" context menu item.
 */
class NewFolderListener extends SelectionAdapter {

	final TaskContextMenu contextMenu;

	NewFolderListener(TaskContextMenu contextMenu) {
		this.contextMenu = contextMenu;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		contextMenu.page.addFolder();
	}
}
