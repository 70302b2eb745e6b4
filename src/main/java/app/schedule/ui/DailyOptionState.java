/*
 * Copies a daily recurring schedule into the panel's widgets and back. bind fills the start date,
 * time of day and end from a saved schedule and then switches the dialog to this panel.
 * getPresenterModel reads the same widgets into a new daily schedule in the dialog schedule's
 * zone. The two methods use the same widgets, so a schedule bound and read back keeps its time of
 * day.
 */
package app.schedule.ui;

import java.time.ZonedDateTime;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

import app.task.EndTimeModel;
import app.task.RecurrenceType;
import app.task.RecurringSchedule;
import app.task.Schedule;

/**
 * The "Daily" panel: a time of day, the first day and the end.
 */
class DailyOptionState extends TaskViewPresenter {

	final ScheduleEditorDialog dialog;
	final DateTime startTimeWidget;
	final DateTime startDateWidget;
	final EndTimeModel endModel;
	final Label startTimeAmPmLabel;
	final Label scheduleLabel;

	DailyOptionState(ScheduleEditorDialog dialog, DateTime startTimeWidget, DateTime startDateWidget, EndTimeModel endModel,
			Label startTimeAmPmLabel, Label scheduleLabel) {
		this.dialog = dialog;
		this.startTimeWidget = startTimeWidget;
		this.startDateWidget = startDateWidget;
		this.endModel = endModel;
		this.startTimeAmPmLabel = startTimeAmPmLabel;
		this.scheduleLabel = scheduleLabel;
	}

	@Override
	void setPreview(String preview) {
		showPreview(dialog, scheduleLabel, preview);
	}

	@Override
	void bind(Schedule schedule) {
		RecurringSchedule recurring = (RecurringSchedule) schedule;
		dialog.populateFields(recurring, startDateWidget, startTimeWidget, endModel);
		// Runs after populateFields, which is also given the time widget, so the pattern's minute
		// of day is the value the widget is left with.
		setMinuteOfDay(startTimeWidget, recurring.getPattern().getMinuteOfDay());
		// The hint is refreshed only after the time is set, so it shows the new value.
		TimePairListener.showHint(startTimeAmPmLabel, startTimeWidget);
		// The panel is switched only once its widgets hold the schedule's values.
		dialog.selectPanelAction.accept(1);
	}

	@Override
	Schedule getPresenterModel() {
		Pair times = dialog.resolveTimes(startDateWidget, startTimeWidget, endModel);
		// Day and month are both "*", so the schedule runs every day at the widget's minute of day
		// between the resolved start and end.
		return new RecurringSchedule(dialog.schedule.getZoneId(), RecurrenceType.DAILY,
				RecurringSchedule.Pattern.at("*", "*", minuteOfDay(startTimeWidget)), (ZonedDateTime) times.getLeft(),
				(ZonedDateTime) times.getRight());
	}
}
