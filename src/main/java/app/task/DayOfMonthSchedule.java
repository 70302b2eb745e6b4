/*
 * Matches schedule times by day of month, turning a day field into a concrete day for the month of
 * a given time.
 */
package app.task;

import java.time.YearMonth;
import java.time.ZonedDateTime;

public class DayOfMonthSchedule extends ScheduleField {
  public DayOfMonthSchedule(String dayOfMonth) {
    super(dayOfMonth);
  }

  @Override
  protected int fieldValue(ZonedDateTime t) {
    return t.getDayOfMonth();
  }

  @Override
  protected int resolveValue(ZonedDateTime t, String dayField) {
    YearMonth yearMonth = YearMonth.of(t.getYear(), t.getMonth().getValue());
    int daysInMonth = yearMonth.lengthOfMonth();

    // "Last" resolves to the month's length, for example 29 for February 2024.
    if (dayField.equals("Last")) {
      return daysInMonth;
    }

    int day;
    try {
      day = Integer.valueOf(dayField);
    }
    catch (NumberFormatException e) {
      throw new IllegalArgumentException("invalid day: \"" + dayField + "\"");
    }

    // Days outside 1..31 are rejected. A valid day that the month lacks gives -1, for example "31"
    // in April, which has 30 days.
    if (day <= 0 || day > 31) {
      throw new IllegalArgumentException("invalid day: \"" + dayField + "\"");
    }
    else if (day > daysInMonth) {
      return -1;
    }

    return day;
  }
}
