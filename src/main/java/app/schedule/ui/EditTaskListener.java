/*
 * Handles a click on a context menu item by calling editTasks on the page that the given context
 * menu holds.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditTaskListener
	extends SelectionAdapter {

	final TaskContextMenu contextMenu;

	EditTaskListener(TaskContextMenu aContextMenu) {
		this.contextMenu = aContextMenu;
	}

	@Override
	public void widgetSelected(SelectionEvent se) {
		contextMenu.page.editTasks();
	}

}
