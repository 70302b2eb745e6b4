/*
 * Forwards a selection of the tool bar button into the task page's duplicateTasks; the event's
 * details are ignored.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The task page's "Duplicate" tool bar button.
 */
class PropertiesDialog extends SelectionAdapter {

	final LocalTaskPage page;

	PropertiesDialog(LocalTaskPage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		page.duplicateTasks();
	}
}
