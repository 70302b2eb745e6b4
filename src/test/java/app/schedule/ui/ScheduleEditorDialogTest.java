/*
 * Opens the schedule editor dialog without blocking, on a given recurring schedule or on none, and
 * checks the kind its combo selects, the schedule it rebuilds from its panel, and the next runs
 * that rebuilt schedule computes. Pattern.at is read here as day of month, days of week and a
 * minute of the day, and Pattern.every adds an interval in minutes and the first and last minute
 * of a daily window. Every test makes its own shell and, in finally, closes the dialog and
 * disposes the shell, so a failed assertion leaves no window open for the next test.
 */
package app.schedule.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.task.EndTimeModel;
import app.task.RecurrenceType;
import app.task.RecurringSchedule;

/**
 * Task scheduling: the schedule editor opens on the panel of the task's schedule, and what the
 * panel shows reads back as the same schedule.
 */
class ScheduleEditorDialogTest {

	/**
	 * UTC has no daylight saving shifts, so hour arithmetic in the expected values stays exact.
	 */
	private static final ZoneId UTC = ZoneId.of("UTC");

	@Test
	void weeklyScheduleOpensOnItsPanelAndReadsBack() {
		Shell shell = new Shell(Display.getDefault());
		// 2031-01-06 is a Monday (the rules test marks 2031-01-15 a Wednesday), and 9 * 60 = 540
		// is the minute of 09:00.
		RecurringSchedule weekly = new RecurringSchedule(UTC, RecurrenceType.WEEKLY,
				RecurringSchedule.Pattern.at("*", "MON,FRI", 9 * 60), ZonedDateTime.of(2031, 1, 6, 9, 0, 0, 0, UTC), null);
		ScheduleEditorDialog dialog = new ScheduleEditorDialog(shell, weekly);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// Index 3 of the recurrence combo is the weekly kind; the every-interval test below
			// expects index 2.
			assertEquals(3, dialog.recurrenceCombo.getSelectionIndex());
			// getSchedule builds the schedule from the panel's controls; the cast holds because a
			// weekly schedule was given.
			RecurringSchedule read = (RecurringSchedule) dialog.getSchedule();
			assertEquals(RecurrenceType.WEEKLY, read.getRecurrenceType());
			assertEquals("MON,FRI", read.getPattern().getDayOfWeek());
			assertEquals(9 * 60, read.getPattern().getMinuteOfDay());
			assertEquals(ZonedDateTime.of(2031, 1, 6, 9, 0, 0, 0, UTC), read.getStartDateTime());
			// startsWith, so whatever the description adds after this part does not matter to the
			// test.
			assertTrue(read.getDescription().startsWith("week on Monday, Friday at 09:00"));
		} finally {
			dialog.close();
			shell.dispose();
		}
	}

	/** A start time set to 09:30 and then back to 00:00 gives a start at 00:00, not the 09:30 copied before. */
	@Test
	void startTimeSetBackToMidnightStartsAtMidnight() {
		Shell shell = new Shell(Display.getDefault());
		RecurringSchedule weekly = new RecurringSchedule(UTC, RecurrenceType.WEEKLY,
				RecurringSchedule.Pattern.at("*", "MON", 0), ZonedDateTime.of(2031, 1, 6, 0, 0, 0, 0, UTC), null);
		ScheduleEditorDialog dialog = new ScheduleEditorDialog(shell, weekly);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// These DateTime widgets are the test's own, made on the shell and passed straight to
			// resolveTimes, not the dialog's controls.
			DateTime date = new DateTime(shell, SWT.DATE);
			// SWT months are zero-based: month 0 is January, so this is 2031-01-06.
			date.setDate(2031, 0, 6);
			DateTime time = new DateTime(shell, SWT.TIME);
			EndTimeModel end = new EndTimeModel();
			end.addStatus(new Button(shell, SWT.RADIO));
			time.setTime(9, 30, 0);
			// The first result is dropped; the call only leaves 09:30 behind for the second call
			// to ignore.
			dialog.resolveTimes(date, time, end);
			time.setTime(0, 0, 0);
			// getLeft of the returned pair is the resolved start.
			assertEquals(ZonedDateTime.of(2031, 1, 6, 0, 0, 0, 0, UTC), dialog.resolveTimes(date, time, end).getLeft());
		} finally {
			dialog.close();
			shell.dispose();
		}
	}

	/** Every two hours runs through the night too, not only from the first run's time of day to midnight. */
	@Test
	void everyTwoHoursRunsAroundTheClock() {
		Shell shell = new Shell(Display.getDefault());
		ZonedDateTime first = ZonedDateTime.of(2031, 1, 6, 9, 0, 0, 0, UTC);
		RecurringSchedule every = new RecurringSchedule(UTC, RecurrenceType.EVERY,
				RecurringSchedule.Pattern.every("*", "*", 120, 9 * 60, 24 * 60 - 1), first, null);
		ScheduleEditorDialog dialog = new ScheduleEditorDialog(shell, every);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// Index 2 of the combo is the every-interval kind.
			assertEquals(2, dialog.recurrenceCombo.getSelectionIndex());
			// first + 14 h is 23:00; two hours on is 01:00 the next day, first + 16 h, a time
			// outside 09:00 to 23:59.
			assertEquals(first.plusHours(16), dialog.getSchedule().nextRun(first.plusHours(14)));
		} finally {
			dialog.close();
			shell.dispose();
		}
	}

	/** Every 5 hours from 20:00 runs next at 01:00, not at 00:00 (the grid began again at midnight). */
	@Test
	void everyFiveHoursKeepsItsIntervalAcrossMidnight() {
		Shell shell = new Shell(Display.getDefault());
		ZonedDateTime first = ZonedDateTime.of(2031, 1, 6, 20, 0, 0, 0, UTC);
		RecurringSchedule every = new RecurringSchedule(UTC, RecurrenceType.EVERY,
				RecurringSchedule.Pattern.every("*", "*", 300, 0, 24 * 60 - 1), first, null);
		ScheduleEditorDialog dialog = new ScheduleEditorDialog(shell, every);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// 20:00 + 5 h is 01:00 on the 7th; from there + 5 h gives 06:00, first + 10 h.
			assertEquals(first.plusHours(5), dialog.getSchedule().nextRun(first));
			assertEquals(first.plusHours(10), dialog.getSchedule().nextRun(first.plusHours(5)));
		} finally {
			dialog.close();
			shell.dispose();
		}
	}

	/** Every 30 minutes on Mondays between 22:00 and 02:00 runs through midnight to 02:00 (it never ran). */
	@Test
	void customWindowAcrossMidnightRunsToItsEndTheNextDay() {
		Shell shell = new Shell(Display.getDefault());
		ZonedDateTime start = ZonedDateTime.of(2031, 1, 6, 0, 0, 0, 0, UTC);
		RecurringSchedule night = new RecurringSchedule(UTC, RecurrenceType.CUSTOM,
				RecurringSchedule.Pattern.every("*", "MON", 30, 22 * 60, 2 * 60), start, null);
		ScheduleEditorDialog dialog = new ScheduleEditorDialog(shell, night);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			RecurringSchedule read = (RecurringSchedule) dialog.getSchedule();
			// The dialog returns a new schedule object, not the one it was opened with.
			assertNotSame(night, read);
			// From Monday 00:00 the first run is 22:00 the same day.
			assertEquals(start.withHour(22), read.nextRun(start));
			// Slots run 22:00, 22:30, 23:00, 23:30, so after 23:40 the next is 00:00 on Tuesday.
			assertEquals(start.plusDays(1), read.nextRun(start.withHour(23).withMinute(40)));
			// 02:00, the window's end, is itself a run time.
			assertEquals(start.plusDays(1).withHour(2), read.nextRun(start.plusDays(1).withHour(1).withMinute(50)));
			// After Tuesday 02:00 the window is next open on the following Monday, 2031-01-13 at
			// 22:00.
			assertEquals(start.plusDays(7).withHour(22), read.nextRun(start.plusDays(1).withHour(2)));
			// 1380 is 23:00, inside the wrapped window.
			assertTrue(read.matchesMinuteOfDay(23 * 60));
		} finally {
			dialog.close();
			shell.dispose();
		}
	}

	@Test
	void everyScheduleKindShowsAllItsControls() {
		Shell shell = new Shell(Display.getDefault());
		// Opened with no schedule, so it starts on its default kind.
		ScheduleEditorDialog dialog = new ScheduleEditorDialog(shell, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// Walks a fixed widget path: the second child of the combo's grandparent is the group
			// holding the panel stack.
			Composite group = (Composite) dialog.recurrenceCombo.getParent().getParent().getChildren()[1];
			Composite stack = (Composite) group.getChildren()[0];
			// The group's client area in display coordinates, matching how assertShown maps each
			// control.
			Rectangle area = shell.getDisplay().map(group, null, group.getClientArea());
			for (int kind = 0; kind < dialog.recurrenceCombo.getItemCount(); kind++) {
				// Switches the stack to the panel of each kind, from index 0 to the last item of
				// the combo.
				dialog.selectPanelAction.accept(kind);
				assertShown(area, ((StackLayout) stack.getLayout()).topControl);
			}
			// Custom, the last kind, shows the time of its preselected "At specific time".
			assertTrue(((ScheduleModel) ((StackLayout) stack.getLayout()).topControl.getData()).specificTimeWidget.isVisible());
		} finally {
			dialog.close();
			shell.dispose();
		}
	}

	/** Fails unless the control and every visible control under it lie whole within the area. */
	private static void assertShown(Rectangle area, Control control) {
		// getBounds is relative to the parent, so it is mapped from the parent to display
		// coordinates.
		Rectangle bounds = control.getDisplay().map(control.getParent(), null, control.getBounds());
		// The union equals the area only when the bounds lie inside it; the message names the
		// control and its bounds.
		assertEquals(area, area.union(bounds), control + " " + bounds);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				// Hidden controls, such as stack panels that are not on top, are skipped along
				// with everything under them.
				if (child.getVisible()) {
					assertShown(area, child);
				}
			}
		}
	}
}
