/*
 * Forwards a selection of the tool bar button into the task page's scheduleTasks, ignoring the
 * event's details.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The task page's "Schedule" tool bar button.
 */
class ScheduleSelectionListener extends SelectionAdapter {

	final LocalTaskPage page;

	ScheduleSelectionListener(LocalTaskPage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		page.scheduleTasks();
	}
}
