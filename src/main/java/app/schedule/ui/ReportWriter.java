/*
 * Forwards a selection of the tool bar button into the task page's renameTask, ignoring the
 * event's details.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The task page's "Rename" tool bar button.
 */
class ReportWriter extends SelectionAdapter {

	final LocalTaskPage page;

	ReportWriter(LocalTaskPage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		page.renameTask();
	}
}
