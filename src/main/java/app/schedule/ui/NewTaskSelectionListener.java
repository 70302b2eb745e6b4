/*
 * Forwards a selection on its item to the page's createTask, which opens the task editor for the
 * page's shell.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewTaskSelectionListener extends SelectionAdapter {
	final LocalTaskPage owner;

	NewTaskSelectionListener(LocalTaskPage page) {
		super();
		owner = page;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.createTask();
	}
}
