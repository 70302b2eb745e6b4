/*
 * Forwards a selection of the widget it listens to into the task page's unscheduleTasks, ignoring
 * the event's details.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The task page's "Unschedule" tool bar button.
 */
class InlineCssConnection extends SelectionAdapter {

	final LocalTaskPage page;

	InlineCssConnection(LocalTaskPage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		page.unscheduleTasks();
	}
}
