/*
 * Edits a weekly recurring schedule in the dialog's weekly panel. bind fills the shared
 * start-date, start-time, end and weekday widgets from a RecurringSchedule, and getPresenterModel
 * builds a new weekly RecurringSchedule back from the same widgets. The dialog fills the common
 * fields and resolves the start and end times for both directions.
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
 * The "Weekly" panel: the weekdays, a time of day, the first day and the end.
 */
class WeeklyOptionState extends TaskViewPresenter {

	final ScheduleEditorDialog dialog;
	final DateTime startTimeWidget;
	final WeekdaySelector weekdays;
	final DateTime startDateWidget;
	final EndTimeModel endModel;
	final Label startTimeAmPmLabel;
	final Label scheduleLabel;

	WeeklyOptionState(ScheduleEditorDialog dialog, DateTime startTimeWidget, WeekdaySelector weekdays,
			DateTime startDateWidget, EndTimeModel endModel, Label startTimeAmPmLabel, Label scheduleLabel) {
		this.dialog = dialog;
		this.startTimeWidget = startTimeWidget;
		this.weekdays = weekdays;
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
		// Only a RecurringSchedule can be bound; any other Schedule throws ClassCastException
		// here.
		RecurringSchedule recurring = (RecurringSchedule) schedule;
		dialog.populateFields(recurring, startDateWidget, startTimeWidget, endModel);
		selectKeys(weekdays.getItems(), recurring.getPattern().getDayOfWeek());
		setMinuteOfDay(startTimeWidget, recurring.getPattern().getMinuteOfDay());
		// Runs after setMinuteOfDay so the AM/PM hint matches the time just set.
		TimePairListener.showHint(startTimeAmPmLabel, startTimeWidget);
		dialog.selectPanelAction.accept(3);
	}

	/**
	 * @throws IllegalArgumentException when no weekday is selected
	 */
	@Override
	Schedule getPresenterModel() {
		Pair times = dialog.resolveTimes(startDateWidget, startTimeWidget, endModel);
		// The zone comes from the dialog's current schedule, not from any widget; the start and
		// end are the pair's left and right values.
		return new RecurringSchedule(dialog.schedule.getZoneId(), RecurrenceType.WEEKLY,
				RecurringSchedule.Pattern.at("*", selectedKeys(weekdays.getItems()), minuteOfDay(startTimeWidget)),
				(ZonedDateTime) times.getLeft(), (ZonedDateTime) times.getRight());
	}
}
