/*
 * Calls selectReschema on the new-task dialog on each selection and ignores the event's details.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReschemaSelectionListener
	extends SelectionAdapter {

	final NewTaskDialog dialog;

	ReschemaSelectionListener(NewTaskDialog aDialog) {
		this.dialog = aDialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.selectReschema();
	}

}
