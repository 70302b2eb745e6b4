/*
 * Calls the page's deleteTasks on every selection of the button it is attached to. The event's
 * details are not read.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The task page's "Delete" tool bar button.
 */
class DeleteSelectionListener extends SelectionAdapter {

	final LocalTaskPage page;

	DeleteSelectionListener(LocalTaskPage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		page.deleteTasks();
	}
}
