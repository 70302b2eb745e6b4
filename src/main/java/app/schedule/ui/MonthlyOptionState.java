/*
 * Moves a monthly recurring schedule between the model and the monthly panel's widgets. bind fills
 * the start date, time of day, end and chosen month days from a RecurringSchedule and shows the
 * panel at index 4. getPresenterModel reads them back into a new MONTHLY RecurringSchedule in the
 * edited schedule's zone, with every weekday allowed.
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
 * The "Monthly" panel: the month days, a time of day, the first day and the end.
 */
class MonthlyOptionState extends TaskViewPresenter {

	final ScheduleEditorDialog dialog;
	final DateTime startTimeWidget;
	final MonthDaySelector monthDays;
	final DateTime startDateWidget;
	final EndTimeModel endModel;
	final Label startTimeAmPmLabel;
	final Label scheduleLabel;

	MonthlyOptionState(ScheduleEditorDialog dialog, DateTime startTimeWidget, MonthDaySelector monthDays,
			DateTime startDateWidget, EndTimeModel endModel, Label startTimeAmPmLabel, Label scheduleLabel) {
		this.dialog = dialog;
		this.startTimeWidget = startTimeWidget;
		this.monthDays = monthDays;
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
		// Only a RecurringSchedule may be bound to this panel; any other schedule fails this cast.
		RecurringSchedule recurring = (RecurringSchedule) schedule;
		dialog.populateFields(recurring, startDateWidget, startTimeWidget, endModel);
		selectKeys(monthDays.getItems(), recurring.getPattern().getDayOfMonth());
		setMinuteOfDay(startTimeWidget, recurring.getPattern().getMinuteOfDay());
		// Setting the time from code raises no selection event, so the am/pm hint is refreshed by
		// hand here.
		TimePairListener.showHint(startTimeAmPmLabel, startTimeWidget);
		dialog.selectPanelAction.accept(4);
	}

	/**
	 * @throws IllegalArgumentException when no month day is selected
	 */
	@Override
	Schedule getPresenterModel() {
		// The raw Pair's left and right are cast to ZonedDateTime and passed in that order after
		// the pattern.
		Pair times = dialog.resolveTimes(startDateWidget, startTimeWidget, endModel);
		// "*" as the weekday field leaves every weekday open, so only the chosen month days narrow
		// the dates.
		return new RecurringSchedule(dialog.schedule.getZoneId(), RecurrenceType.MONTHLY,
				RecurringSchedule.Pattern.at(selectedKeys(monthDays.getItems()), "*", minuteOfDay(startTimeWidget)),
				(ZonedDateTime) times.getLeft(), (ZonedDateTime) times.getRight());
	}
}
