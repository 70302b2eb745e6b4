/*
 * Handles a click on a context menu item by calling deleteTasks on the page that the given context
 * menu holds.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteTaskListener
	extends SelectionAdapter {

	final TaskContextMenu contextMenu;

	DeleteTaskListener(TaskContextMenu aContextMenu) {
		this.contextMenu = aContextMenu;
	}

	@Override
	public void widgetSelected(SelectionEvent se) {
		contextMenu.page.deleteTasks();
	}

}
