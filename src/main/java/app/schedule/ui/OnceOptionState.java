package app.schedule.ui;

import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

import app.task.Schedule;
import app.task.ScheduleWidgets;
import app.task.SingleSchedule;

/**
 * The "Once" panel: one date and time of day.
 */
class OnceOptionState extends TaskViewPresenter {

	final ScheduleEditorDialog dialog;
	final ScheduleWidgets selectors;
	final Label scheduleLabel;

	OnceOptionState(ScheduleEditorDialog dialog, ScheduleWidgets selectors, Label scheduleLabel) {
		this.dialog = dialog;
		this.selectors = selectors;
		this.scheduleLabel = scheduleLabel;
	}

	@Override
	void setPreview(String preview) {
		showPreview(dialog, scheduleLabel, preview);
	}

	/**
	 * The start section holds the date as its start date and the time of day as its end date.
	 */
	@Override
	void bind(Schedule schedule) {
		SingleSchedule single = (SingleSchedule) schedule;
		selectors.getStartDate().setDate(single.getDate().getYear(), single.getDate().getMonthValue() - 1,
				single.getDate().getDayOfMonth());
		selectors.getEndDate().setTime(single.getDate().getHour(), single.getDate().getMinute(), 0);
		TimePairListener.showHint(selectors.getLabel(), selectors.getEndDate());
		dialog.selectPanelAction.accept(0);
	}

	@Override
	Schedule getPresenterModel() {
		DateTime date = selectors.getStartDate();
		DateTime time = selectors.getEndDate();
		return new SingleSchedule(dialog.schedule.getZoneId(), date.getYear(), date.getMonth() + 1, date.getDay(),
				time.getHours(), time.getMinutes());
	}
}
