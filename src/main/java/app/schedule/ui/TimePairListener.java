package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

/**
 * Keeps the am/pm hint beside a 24-hour time widget up to date, and refreshes the preview.
 */
class TimePairListener extends SelectionAdapter {

	final ScheduleEditorDialog dialog;
	final Label ampmLabel;

	TimePairListener(ScheduleEditorDialog dialog, Label ampmLabel) {
		this.dialog = dialog;
		this.ampmLabel = ampmLabel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		showHint(ampmLabel, (DateTime) e.widget);
		dialog.refreshPreview();
	}

	/**
	 * Shows the widget's time on the 12-hour clock, e.g. "2:05 PM" for 14:05.
	 */
	static void showHint(Label label, DateTime time) {
		int hours = time.getHours();
		int hour12 = hours % 12 == 0 ? 12 : hours % 12;
		label.setText(String.format("%d:%02d %s", hour12, time.getMinutes(), hours < 12 ? "AM" : "PM"));
	}
}
