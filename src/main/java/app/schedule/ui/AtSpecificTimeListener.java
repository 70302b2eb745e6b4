package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Text;

/**
 * The custom panel's "At specific time" radio: enables the time of day, disables the interval
 * widgets and shows the matching page.
 */
class AtSpecificTimeListener extends SelectionAdapter {

	final ScheduleEditorDialog dialog;
	final Button atTimeButton;
	final DateTime timeWidget;
	final Button intervalButton;
	final Text intervalText;
	final Combo unitCombo;
	final DateTime intervalStart;
	final DateTime intervalEnd;
	final Runnable updateVisibility;

	AtSpecificTimeListener(ScheduleEditorDialog dialog, Button atTimeButton, DateTime timeWidget, Button intervalButton,
			Text intervalText, Combo unitCombo, DateTime intervalStart, DateTime intervalEnd, Runnable updateVisibility) {
		this.dialog = dialog;
		this.atTimeButton = atTimeButton;
		this.timeWidget = timeWidget;
		this.intervalButton = intervalButton;
		this.intervalText = intervalText;
		this.unitCombo = unitCombo;
		this.intervalStart = intervalStart;
		this.intervalEnd = intervalEnd;
		this.updateVisibility = updateVisibility;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Radios report being released too; only the press switches the page.
		if (!atTimeButton.getSelection()) {
			return;
		}
		timeWidget.setEnabled(true);
		intervalText.setEnabled(false);
		unitCombo.setEnabled(false);
		intervalStart.setEnabled(false);
		intervalEnd.setEnabled(false);
		updateVisibility.run();
		dialog.refreshPreview();
	}
}
