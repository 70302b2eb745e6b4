/*
 * Checks SingleSchedule and RecurringSchedule directly, without widgets: the next run after a
 * fixed moment, the description text, the daily window queries, and what the constructor refuses.
 * All moments are in UTC and most are measured from NOW.
 */
package app.schedule.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;

import app.task.RecurrenceType;
import app.task.RecurringSchedule;
import app.task.RecurringSchedule.Pattern;
import app.task.SingleSchedule;

/**
 * The rules the schedule editor's panels build on: which days and times a schedule picks, when it
 * ends, and which panel input is refused.
 */
class ScheduleRulesTest {

	private static final ZoneId UTC = ZoneId.of("UTC");
	/** A Wednesday. */
	private static final ZonedDateTime NOW = ZonedDateTime.of(2031, 1, 15, 10, 0, 0, 0, UTC);

	@Test
	void runsOnceOnlyWhileItsMomentIsAhead() {
		SingleSchedule once = new SingleSchedule(UTC, 2031, 1, 15, 12, 30);
		// 12:30 is 2.5 hours after NOW, so it is still ahead.
		assertEquals(ZonedDateTime.of(2031, 1, 15, 12, 30, 0, 0, UTC), once.nextRun(NOW));
		// NOW + 3 h is 13:00, past the moment, so there is no next run.
		assertNull(once.nextRun(NOW.plusHours(3)));
		assertEquals("on 2031-01-15 at 12:30.", once.getDescription());
	}

	@Test
	void weeklyAndMonthlyPickTheirDays() {
		RecurringSchedule weekly = new RecurringSchedule(UTC, RecurrenceType.WEEKLY, Pattern.at("*", "MON,FRI", 9 * 60), null, null);
		// From Wednesday the 15th the first of MON and FRI is Friday the 17th at 09:00.
		assertEquals(ZonedDateTime.of(2031, 1, 17, 9, 0, 0, 0, UTC), weekly.nextRun(NOW));
		assertEquals("week on Monday, Friday at 09:00.", weekly.getDescription());

		RecurringSchedule monthly = new RecurringSchedule(UTC, RecurrenceType.MONTHLY, Pattern.at("Last", "*", 0), null, null);
		// "Last" picks January 31; from that moment itself the next run is February 28, since 2031
		// is not a leap year.
		assertEquals(ZonedDateTime.of(2031, 1, 31, 0, 0, 0, 0, UTC), monthly.nextRun(NOW));
		assertEquals(ZonedDateTime.of(2031, 2, 28, 0, 0, 0, 0, UTC), monthly.nextRun(ZonedDateTime.of(2031, 1, 31, 0, 0, 0, 0, UTC)));

		// a custom day must be both a 13th and a Friday
		RecurringSchedule custom = new RecurringSchedule(UTC, RecurrenceType.CUSTOM, Pattern.at("13", "FRI", 8 * 60), null, null);
		// From January the 13ths fall on Monday, Thursday, Thursday, Sunday, Tuesday, so June 13
		// is the first 13th on a Friday.
		assertEquals(ZonedDateTime.of(2031, 6, 13, 8, 0, 0, 0, UTC), custom.nextRun(NOW));
	}

	@Test
	void intervalsStayInTheirWindowAndStopAtTheEnd() {
		RecurringSchedule every = new RecurringSchedule(UTC, RecurrenceType.CUSTOM,
				Pattern.every("*", "*", 90, 8 * 60, 11 * 60), null, NOW.plusDays(1).withHour(9));
		// From 10:00 the next slot is 11:00.
		assertEquals(NOW.withHour(11), every.nextRun(NOW));
		assertEquals(NOW.plusDays(1).withHour(8), every.nextRun(NOW.withHour(11)));
		// The next slot after 08:00 would be 09:30, later than the 09:00 end, so there is none.
		assertNull(every.nextRun(NOW.plusDays(1).withHour(8)));
		assertTrue(every.isTimeRestricted());
		assertTrue(every.matchesMinuteOfDay(10 * 60));
		assertFalse(every.matchesMinuteOfDay(12 * 60));
	}

	@Test
	void refusesSchedulesThatWouldNeverRun() {
		assertThrows(IllegalArgumentException.class,
				() -> new RecurringSchedule(UTC, RecurrenceType.WEEKLY, Pattern.at("*", "", 60), null, null));
		assertThrows(IllegalArgumentException.class,
				() -> new RecurringSchedule(UTC, RecurrenceType.EVERY, Pattern.every("*", "*", 0, 0, 1439), null, null));
		// An end a day before the start is accepted by the constructor; only isRangeValid reports
		// it.
		RecurringSchedule backwards = new RecurringSchedule(UTC, RecurrenceType.DAILY, Pattern.at("*", "*", 60), NOW, NOW.minusDays(1));
		assertFalse(backwards.isRangeValid());
	}
}
