/*
 * Refreshes the dialog's schedule preview on every selection of the widget it is attached to.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EndDateRefreshListener
	extends SelectionAdapter {

	/**
	 * The dialog whose preview is refreshed, set once at construction.
	 */
	final ScheduleEditorDialog dialog;

	EndDateRefreshListener(ScheduleEditorDialog aDialog) {
		this.dialog = aDialog;
	}

	/**
	 * Every selection only refreshes the schedule preview.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.refreshPreview();
	}
}
