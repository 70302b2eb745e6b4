package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The task page's "New folder" tool bar button.
 */
class AsyncChartLoader extends SelectionAdapter {

	final LocalTaskPage page;

	AsyncChartLoader(LocalTaskPage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		page.addFolder();
	}
}
