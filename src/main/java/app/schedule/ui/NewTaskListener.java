/*
 * Forwards a selection of the context menu item into createTask on the context menu's page; the
 * event itself is not read.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The task tree's "New Task" context menu item.
 */
class NewTaskListener extends SelectionAdapter {

	final TaskContextMenu contextMenu;

	NewTaskListener(TaskContextMenu contextMenu) {
		this.contextMenu = contextMenu;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		contextMenu.page.createTask();
	}
}
