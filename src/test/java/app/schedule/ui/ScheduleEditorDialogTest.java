package app.schedule.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.task.RecurrenceType;
import app.task.RecurringSchedule;

/**
 * Task scheduling: the schedule editor opens on the panel of the task's schedule, and what the
 * panel shows reads back as the same schedule.
 */
class ScheduleEditorDialogTest {

	private static final ZoneId UTC = ZoneId.of("UTC");

	@Test
	void weeklyScheduleOpensOnItsPanelAndReadsBack() {
		Shell shell = new Shell(Display.getDefault());
		RecurringSchedule weekly = new RecurringSchedule(UTC, RecurrenceType.WEEKLY,
				RecurringSchedule.Pattern.at("*", "MON,FRI", 9 * 60), ZonedDateTime.of(2031, 1, 6, 9, 0, 0, 0, UTC), null);
		ScheduleEditorDialog dialog = new ScheduleEditorDialog(shell, weekly);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			assertEquals(3, dialog.recurrenceCombo.getSelectionIndex());
			RecurringSchedule read = (RecurringSchedule) dialog.getSchedule();
			assertEquals(RecurrenceType.WEEKLY, read.getRecurrenceType());
			assertEquals("MON,FRI", read.getPattern().getDayOfWeek());
			assertEquals(9 * 60, read.getPattern().getMinuteOfDay());
			assertEquals(ZonedDateTime.of(2031, 1, 6, 9, 0, 0, 0, UTC), read.getStartDateTime());
			assertTrue(read.getDescription().startsWith("week on Monday, Friday at 09:00"));
		} finally {
			dialog.close();
			shell.dispose();
		}
	}
}
