package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Closes the schedule editor with the edited schedule, once it passes the checks.
 */
class SaveButtonListener extends SelectionAdapter {

	final ScheduleEditorDialog dialog;

	SaveButtonListener(ScheduleEditorDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * The dialog's return code is still OK here (only Cancel changes it), so closing it is saving.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.refreshPreview();
		if (dialog.validateSchedule()) {
			dialog.close();
		}
	}
}
