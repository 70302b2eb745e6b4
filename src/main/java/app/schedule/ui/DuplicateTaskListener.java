/*
 * Handles a click on a context menu item by calling duplicateTasks on the page of the context menu
 * passed at construction.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DuplicateTaskListener
	extends SelectionAdapter {

	final TaskContextMenu contextMenu;

	DuplicateTaskListener(TaskContextMenu aContextMenu) {
		this.contextMenu = aContextMenu;
	}

	@Override
	public void widgetSelected(SelectionEvent se) {
		contextMenu.page.duplicateTasks();
	}

}
