/*
 * Moves a custom recurring schedule between the model and the custom panel. The panel's day filter
 * is a set of month days plus a set of weekdays. Its time is either one minute of the day or a
 * repeat interval inside a daily window. bind fills the widgets from a RecurringSchedule, enables
 * only those of its mode and shows panel 5. getPresenterModel reads them back into a CUSTOM
 * RecurringSchedule in the edited schedule's zone, and the interval radio decides which pattern
 * kind is built.
 */
package app.schedule.ui;

import java.time.ZonedDateTime;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.task.EndTimeModel;
import app.task.RecurrenceType;
import app.task.RecurringSchedule;
import app.task.Schedule;

/**
 * The "Custom" panel: month days and weekdays (a day must match both; none picked means every
 * day), then either one time of day or an interval within a window of the day, the first day and
 * the end.
 */
class ScheduleModel extends TaskViewPresenter {

	/** Index of "Hour(s)" in the unit combo. */
	private static final int HOURS = 1;

	final ScheduleEditorDialog dialog;
	final DateTime specificTimeWidget;
	final MonthDaySelector monthDays;
	final WeekdaySelector weekdays;
	final Button intervalButton;
	final Text intervalText;
	final Combo unitCombo;
	final DateTime intervalStartWidget;
	final DateTime intervalEndWidget;
	final DateTime startDateWidget;
	final Button atTimeButton;
	final EndTimeModel endModel;
	final Runnable updateVisibility;
	final Label specificTimeAmPmLabel;
	final Label intervalEndAmPmLabel;
	final Label scheduleLabel;

	ScheduleModel(ScheduleEditorDialog dialog, DateTime specificTimeWidget, MonthDaySelector monthDays,
			WeekdaySelector weekdays, Button intervalButton, Text intervalText, Combo unitCombo,
			DateTime intervalStartWidget, DateTime intervalEndWidget, DateTime startDateWidget, Button atTimeButton,
			EndTimeModel endModel, Runnable updateVisibility, Label specificTimeAmPmLabel, Label intervalEndAmPmLabel,
			Label scheduleLabel) {
		this.dialog = dialog;
		this.specificTimeWidget = specificTimeWidget;
		this.monthDays = monthDays;
		this.weekdays = weekdays;
		this.intervalButton = intervalButton;
		this.intervalText = intervalText;
		this.unitCombo = unitCombo;
		this.intervalStartWidget = intervalStartWidget;
		this.intervalEndWidget = intervalEndWidget;
		this.startDateWidget = startDateWidget;
		this.atTimeButton = atTimeButton;
		this.endModel = endModel;
		this.updateVisibility = updateVisibility;
		this.specificTimeAmPmLabel = specificTimeAmPmLabel;
		this.intervalEndAmPmLabel = intervalEndAmPmLabel;
		this.scheduleLabel = scheduleLabel;
	}

	@Override
	void setPreview(String preview) {
		showPreview(dialog, scheduleLabel, preview);
	}

	@Override
	void bind(Schedule schedule) {
		RecurringSchedule recurring = (RecurringSchedule) schedule;
		RecurringSchedule.Pattern pattern = recurring.getPattern();
		// No time widget is passed, since this panel sets its times below from the pattern.
		dialog.populateFields(recurring, startDateWidget, null, endModel);
		selectKeys(monthDays.getItems(), pattern.getDayOfMonth());
		selectKeys(weekdays.getItems(), pattern.getDayOfWeek());
		// isTimeRestricted picks the mode: true enables the interval widgets, false the single
		// time widget.
		boolean interval = recurring.isTimeRestricted();
		atTimeButton.setSelection(!interval);
		intervalButton.setSelection(interval);
		specificTimeWidget.setEnabled(!interval);
		intervalText.setEnabled(interval);
		unitCombo.setEnabled(interval);
		intervalStartWidget.setEnabled(interval);
		intervalEndWidget.setEnabled(interval);
		if (interval) {
			int minutes = pattern.getIntervalMinutes();
			// An interval that divides evenly into hours is shown in hours, anything else as a
			// plain count in unit 0; e.g. 120 shows "2" Hour(s), 90 shows "90".
			unitCombo.select(minutes % 60 == 0 ? HOURS : 0);
			intervalText.setText(String.valueOf(minutes % 60 == 0 ? minutes / 60 : minutes));
			setMinuteOfDay(intervalStartWidget, pattern.getFromMinute());
			setMinuteOfDay(intervalEndWidget, pattern.getToMinute());
			TimePairListener.showHint(intervalEndAmPmLabel, intervalEndWidget);
		} else {
			setMinuteOfDay(specificTimeWidget, pattern.getMinuteOfDay());
			TimePairListener.showHint(specificTimeAmPmLabel, specificTimeWidget);
		}
		// Runs after the radios are set, so the panel lays out the widgets of the chosen mode.
		updateVisibility.run();
		dialog.selectPanelAction.accept(5);
	}

	/**
	 * @throws IllegalArgumentException when no day is picked at all, or the interval is missing
	 */
	@Override
	Schedule getPresenterModel() {
		String dayOfMonth = selectedKeys(monthDays.getItems());
		String dayOfWeek = selectedKeys(weekdays.getItems());
		// At least one of the two sets must be non-empty; an empty set alone becomes "*" below,
		// matching any day of that kind.
		if (dayOfMonth.isEmpty() && dayOfWeek.isEmpty()) {
			throw new IllegalArgumentException("no day selected");
		}
		dayOfMonth = dayOfMonth.isEmpty() ? "*" : dayOfMonth;
		dayOfWeek = dayOfWeek.isEmpty() ? "*" : dayOfWeek;
		RecurringSchedule.Pattern pattern;
		if (intervalButton.getSelection()) {
			// Integer.parseInt throws NumberFormatException, an IllegalArgumentException, on empty
			// or non-numeric text; e.g. "3" with Hour(s) gives 180 minutes.
			int minutes = Integer.parseInt(intervalText.getText()) * (unitCombo.getSelectionIndex() == HOURS ? 60 : 1);
			pattern = RecurringSchedule.Pattern.every(dayOfMonth, dayOfWeek, minutes, minuteOfDay(intervalStartWidget),
					minuteOfDay(intervalEndWidget));
		} else {
			pattern = RecurringSchedule.Pattern.at(dayOfMonth, dayOfWeek, minuteOfDay(specificTimeWidget));
		}
		// As in bind, no time widget is passed, because the time of day is already in the pattern.
		Pair times = dialog.resolveTimes(startDateWidget, null, endModel);
		return new RecurringSchedule(dialog.schedule.getZoneId(), RecurrenceType.CUSTOM, pattern,
				(ZonedDateTime) times.getLeft(), (ZonedDateTime) times.getRight());
	}
}
