package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the option panel of the recurrence chosen in the combo.
 */
class RecurrenceSelectListener extends SelectionAdapter {

	final ScheduleEditorDialog dialog;
	final Runnable selectPanel;

	RecurrenceSelectListener(ScheduleEditorDialog dialog, Runnable selectPanel) {
		this.dialog = dialog;
		this.selectPanel = selectPanel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		selectPanel.run();
	}
}
