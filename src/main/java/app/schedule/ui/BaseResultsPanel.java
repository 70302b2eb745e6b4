/*
 * Passes each press of the button straight to the page's runTasks; the listener holds no state
 * besides that page.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The task page's "Run" tool bar button.
 */
class BaseResultsPanel extends SelectionAdapter {

	final LocalTaskPage page;

	BaseResultsPanel(LocalTaskPage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		page.runTasks();
	}
}
