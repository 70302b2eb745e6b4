/*
 * Switches the custom schedule panel into interval mode when its interval radio becomes selected.
 * It turns the fixed time widget off and the interval count, unit and window widgets on, then lets
 * the panel lay itself out again and the dialog redraw its preview.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Text;

/**
 * The custom panel's "Every" radio: enables the interval widgets, disables the time of day and
 * shows the matching page.
 */
class IntervalButtonListener extends SelectionAdapter {

	final ScheduleEditorDialog dialog;
	final Button intervalButton;
	final Button atTimeButton;
	final DateTime timeWidget;
	final Text intervalText;
	final Combo unitCombo;
	final DateTime intervalStart;
	final DateTime intervalEnd;
	final Runnable updateVisibility;

	IntervalButtonListener(ScheduleEditorDialog dialog, Button intervalButton, Button atTimeButton, DateTime timeWidget,
			Text intervalText, Combo unitCombo, DateTime intervalStart, DateTime intervalEnd, Runnable updateVisibility) {
		this.dialog = dialog;
		this.intervalButton = intervalButton;
		this.atTimeButton = atTimeButton;
		this.timeWidget = timeWidget;
		this.intervalText = intervalText;
		this.unitCombo = unitCombo;
		this.intervalStart = intervalStart;
		this.intervalEnd = intervalEnd;
		this.updateVisibility = updateVisibility;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// SWT radio buttons also fire when they lose the selection, so the deselected radio's
		// event is dropped here and only the newly selected one changes the widgets.
		if (!intervalButton.getSelection()) {
			return;
		}
		timeWidget.setEnabled(false);
		intervalText.setEnabled(true);
		unitCombo.setEnabled(true);
		intervalStart.setEnabled(true);
		intervalEnd.setEnabled(true);
		updateVisibility.run();
		dialog.refreshPreview();
	}
}
