/*
 * Forwards a selection to unscheduleTasks on the page held by the TaskContextMenu, so the menu
 * path gets the same multi-task confirmation and save loop as the page's own Unschedule action.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UnscheduleSelectionListener extends SelectionAdapter {
	final TaskContextMenu owner;

	UnscheduleSelectionListener(TaskContextMenu menu) {
		super();
		owner = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.page.unscheduleTasks();
	}
}
