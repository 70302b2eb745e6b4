package app.schedule.ui;

import java.time.ZonedDateTime;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.task.EndTimeModel;
import app.task.RecurrenceType;
import app.task.RecurringSchedule;
import app.task.Schedule;
import app.task.ScheduleWidgets;

/**
 * The "Every X minutes/hours" panel: the interval and its unit, the first run (date and time) and
 * the end (date and time).
 */
class EveryOptionState extends TaskViewPresenter {

	/** Index of "Hour(s)" in the unit combo. */
	private static final int HOURS = 1;
	private static final int LAST_MINUTE_OF_DAY = 24 * 60 - 1;

	final ScheduleEditorDialog dialog;
	final Text intervalText;
	final Combo unitCombo;
	final ScheduleWidgets startSection;
	final EndTimeModel endModel;
	final Label scheduleLabel;

	EveryOptionState(ScheduleEditorDialog dialog, Text intervalText, Combo unitCombo, ScheduleWidgets startSection,
			EndTimeModel endModel, Label scheduleLabel) {
		this.dialog = dialog;
		this.intervalText = intervalText;
		this.unitCombo = unitCombo;
		this.startSection = startSection;
		this.endModel = endModel;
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
		RecurringSchedule recurring = (RecurringSchedule) schedule;
		dialog.populateFields(recurring, startSection.getStartDate(), startSection.getEndDate(), endModel);
		int interval = recurring.getPattern().getIntervalMinutes();
		unitCombo.select(interval % 60 == 0 ? HOURS : 0);
		intervalText.setText(String.valueOf(interval % 60 == 0 ? interval / 60 : interval));
		TimePairListener.showHint(startSection.getLabel(), startSection.getEndDate());
		if (endModel.getEndTimeWidget() != null) {
			TimePairListener.showHint(endModel.getEndTimeLabel(), endModel.getEndTimeWidget());
		}
		dialog.selectPanelAction.accept(2);
	}

	/**
	 * Runs every interval around the clock from the first run on, across midnight too.
	 *
	 * @throws IllegalArgumentException when the interval is missing or zero
	 */
	@Override
	Schedule getPresenterModel() {
		int interval = Integer.parseInt(intervalText.getText()) * (unitCombo.getSelectionIndex() == HOURS ? 60 : 1);
		int firstMinute = minuteOfDay(startSection.getEndDate());
		Pair times = dialog.resolveTimes(startSection.getStartDate(), startSection.getEndDate(), endModel);
		return new RecurringSchedule(dialog.schedule.getZoneId(), RecurrenceType.EVERY,
				RecurringSchedule.Pattern.every("*", "*", interval, interval > 0 ? firstMinute % interval : firstMinute,
						LAST_MINUTE_OF_DAY),
				(ZonedDateTime) times.getLeft(), (ZonedDateTime) times.getRight());
	}
}
