/*
 * Checks how a day-of-month pattern matches dates: "Last" matches each month's final day, a comma
 * list matches only the listed days, and "*" matches any day. Values outside 1 to 31, or values
 * that are not numbers, throw.
 */
package app.task;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;

class DayOfMonthScheduleTest {

    /**
     * Noon UTC in 2026, a non-leap year, so February ends on the 28th.
     */
    private static ZonedDateTime day(int month, int dayOfMonth) {
        return ZonedDateTime.of(2026, month, dayOfMonth, 12, 0, 0, 0, ZoneOffset.UTC);
    }

    @Test
    void lastMeansTheLastDayOfEachMonth() {
        DayOfMonthSchedule last = new DayOfMonthSchedule("Last");
        assertTrue(last.matches(day(4, 30)));
        assertTrue(last.matches(day(2, 28)));
        // May has 31 days, so the 30th is not its last day.
        assertFalse(last.matches(day(5, 30)));
    }

    @Test
    void listedDaysThatAMonthLacksNeverMatch() {
        DayOfMonthSchedule days = new DayOfMonthSchedule("1, 31");
        assertTrue(days.matches(day(4, 1)));
        // April has 30 days, so listing 31 adds nothing in April and the 30th still does not
        // match.
        assertFalse(days.matches(day(4, 30)));
        assertTrue(days.matches(day(5, 31)));
        assertTrue(new DayOfMonthSchedule("*").matches(day(6, 17)));
    }

    @Test
    void daysOutsideOneToThirtyOneAreRejected() {
        // Construction and matching both run inside the lambda, so the exception may come from
        // either.
        assertThrows(IllegalArgumentException.class, () -> new DayOfMonthSchedule("0").matches(day(4, 1)));
        assertThrows(IllegalArgumentException.class, () -> new DayOfMonthSchedule("x").matches(day(4, 1)));
    }
}
