/*
 * Reacts to a selection on its button by updating the EndTimeModel and then refreshing the
 * ScheduleEditorDialog preview; the update comes first so that the preview is built from the new
 * model state.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.task.EndTimeModel;

class OnButtonListener extends SelectionAdapter {
	final EndTimeModel taskHandler;

	final ScheduleEditorDialog panel;

	OnButtonListener(ScheduleEditorDialog dialog, EndTimeModel eventTask) {
		super();
		panel = dialog;
		taskHandler = eventTask;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		taskHandler.update();
		panel.refreshPreview();
	}
}
