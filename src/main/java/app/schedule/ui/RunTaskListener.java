/*
 * Forwards a selection of the context menu item into runTasks on the context menu's page; the
 * event itself is not read.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The task tree's "Run" context menu item.
 */
class RunTaskListener extends SelectionAdapter {

	final TaskContextMenu contextMenu;

	RunTaskListener(TaskContextMenu contextMenu) {
		this.contextMenu = contextMenu;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		contextMenu.page.runTasks();
	}
}
