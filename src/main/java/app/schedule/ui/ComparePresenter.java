/*
 * Passes each press of the button straight to the page's editTasks; the listener holds no state
 * besides that page.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The task page's "Edit" tool bar button.
 */
class ComparePresenter extends SelectionAdapter {

	final LocalTaskPage page;

	ComparePresenter(LocalTaskPage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		page.editTasks();
	}
}
